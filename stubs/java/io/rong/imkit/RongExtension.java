// Stand-in for the RongCloud IM SDK (not obtainable here): RongExtension is the conversation's
// input area, built in code: a text field with a "+" button and a send button (which sends a
// TextMessage through RongIM), and a row with one button per plugin of the registered extension
// modules: "+" opens and closes that row in STYLE_CONTAINER, STYLE_CONTAINER_EXTENSION keeps it
// open. Views that the app's layout puts inside the extension (its own buttons of the input bar)
// join the input row. ConversationFragment binds it to its conversation and fragment. Plugins get
// request codes that carry their index, so activity and permission results find their way back.
package io.rong.imkit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.IPluginRequestPermissionResultCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class RongExtension extends FrameLayout {

    private static final String TAG = "RongExtension";

    private EditText editText;
    private LinearLayout inputRow;
    private Button plusButton;
    private LinearLayout pluginRow;
    private HorizontalScrollView pluginScroll;
    private InputBar.Style style = InputBar.Style.STYLE_CONTAINER_EXTENSION;
    private final List<IPluginModule> plugins = new ArrayList<>();
    private Fragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private boolean attachedToModules;

    public RongExtension(Context context) {
        super(context);
        build(context);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    public RongExtension(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        build(context);
    }

    private void build(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);

        inputRow = new LinearLayout(context);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        editText = new EditText(context);
        inputRow.addView(editText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        plusButton = new Button(context);
        plusButton.setText("+");
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pluginScroll.setVisibility(pluginScroll.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        inputRow.addView(plusButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        inputRow.addView(send, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        column.addView(inputRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        pluginScroll = new HorizontalScrollView(context);
        pluginRow = new LinearLayout(context);
        pluginRow.setOrientation(LinearLayout.HORIZONTAL);
        pluginScroll.addView(pluginRow);
        column.addView(pluginScroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        applyStyle();
    }

    /** Moves the views declared inside the extension in a layout into the input row, before "+". */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 1) {
            View child = getChildAt(1);
            removeViewAt(1);
            inputRow.addView(child, inputRow.indexOfChild(plusButton));
        }
    }

    private void sendText() {
        String text = editText.getText().toString();
        if (text.trim().isEmpty() || conversationType == null || targetId == null) {
            return;
        }
        editText.setText("");
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)), null, null, null);
    }

    public void setInputBarStyle(InputBar.Style style) {
        this.style = style;
        applyStyle();
    }

    private void applyStyle() {
        pluginScroll.setVisibility(style == InputBar.Style.STYLE_CONTAINER_EXTENSION ? VISIBLE : GONE);
        plusButton.setVisibility(style == InputBar.Style.STYLE_CONTAINER ? VISIBLE : GONE);
    }

    /** Sets the fragment whose activity results and permission results come back here. */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Binds the input to a conversation and lays out the modules' plugins for its type. Binding
     * the same conversation again keeps the plugins, so a plugin waiting for a result keeps its
     * state.
     */
    public void setConversation(Conversation.ConversationType conversationType, String targetId) {
        if (attachedToModules && conversationType == this.conversationType
                && (targetId == null ? this.targetId == null : targetId.equals(this.targetId))) {
            return;
        }
        this.conversationType = conversationType;
        this.targetId = targetId;
        plugins.clear();
        List<IExtensionModule> modules = RongExtensionManager.getInstance().getExtensionModules();
        if (!attachedToModules) {
            attachedToModules = true;
            for (IExtensionModule module : modules) {
                module.onAttachedToExtension(this);
            }
        }
        if (conversationType == null) {
            renderPlugins();
            return;
        }
        for (IExtensionModule module : modules) {
            List<IPluginModule> list = module.getPluginModules(conversationType);
            if (list != null) {
                plugins.addAll(list);
            }
        }
        renderPlugins();
    }

    /** Lays out one button per plugin. */
    private void renderPlugins() {
        pluginRow.removeAllViews();
        for (final IPluginModule plugin : plugins) {
            Button button = new Button(getContext());
            button.setText(plugin.obtainTitle(getContext()));
            button.setCompoundDrawablesWithIntrinsicBounds(null, plugin.obtainDrawable(getContext()), null, null);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    plugin.onClick(fragment, RongExtension.this);
                }
            });
            pluginRow.addView(button);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (attachedToModules) {
            attachedToModules = false;
            for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
                module.onDetachedFromExtension();
            }
        }
        super.onDetachedFromWindow();
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * The request code a plugin must use: its index (+1) in the high byte, its own code (0-255)
     * in the low byte.
     */
    public int getPluginRequestCode(int requestCode, IPluginModule plugin) {
        if ((requestCode & ~0xff) != 0) {
            throw new IllegalArgumentException("requestCode must be between 0 and 255");
        }
        int index = plugins.indexOf(plugin);
        if (index < 0) {
            plugins.add(plugin);
            index = plugins.size() - 1;
        }
        return ((index + 1) << 8) + requestCode;
    }

    @SuppressWarnings("deprecation")
    public void requestPermissionForPluginResult(String[] permissions, int requestCode, IPluginModule plugin) {
        int code = getPluginRequestCode(requestCode, plugin);
        if (fragment == null) {
            Log.w(TAG, "requestPermissionForPluginResult: no fragment bound");
            return;
        }
        fragment.requestPermissions(permissions, code);
    }

    private IPluginModule pluginOf(int requestCode) {
        int index = (requestCode >> 8) - 1;
        return index >= 0 && index < plugins.size() ? plugins.get(index) : null;
    }

    /** Hands an activity result to the plugin whose request code it carries; false if none. */
    public boolean onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        IPluginModule plugin = pluginOf(requestCode);
        if (plugin == null) {
            return false;
        }
        plugin.onActivityResult(requestCode & 0xff, resultCode, data);
        return true;
    }

    /** Hands a permission result to the plugin whose request code it carries; false if none. */
    public boolean onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        IPluginModule plugin = pluginOf(requestCode);
        if (!(plugin instanceof IPluginRequestPermissionResultCallback)) {
            return false;
        }
        return ((IPluginRequestPermissionResultCallback) plugin)
                .onRequestPermissionResult(fragment, this, requestCode & 0xff, permissions, grantResults);
    }

    public void showRequestPermissionFailedAlter(String content) {
        new AlertDialog.Builder(getContext())
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
