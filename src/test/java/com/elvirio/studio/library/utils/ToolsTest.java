/*
 * Checks Tools.md5 on non-ASCII input, and checks Tools.getClickableHtml. With clickable set to
 * true, an HTML anchor becomes a ClickableSpan that opens the in-app web screen through a biu deep
 * link. With false, the anchor becomes plain text with no spans.
 */
package com.elvirio.studio.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.elvirio.studio.library.application.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * A single anchor inside plain text, so exactly one link is expected.
     */
    private static final String LINK = "Read the <a href=\"https://www.example.com/policy\">policy</a>.";

    @Test
    public void md5HashesEveryByteOfANonAsciiText() {
        // The fixed hex digest pins the hash to every encoded byte of the text, not one value per
        // character.
        assertEquals("7eca689f0d3389d9dea66ae112e5cfd7", Tools.md5("你好"));
    }

    @Test
    public void aClickableHtmlLinkOpensOnlyTheInAppWebScreen() {
        Spanned text = (Spanned) Tools.getClickableHtml(LINK, true);
        // The URLSpan from the HTML parse is replaced, so no browser link remains.
        assertEquals(0, text.getSpans(0, text.length(), URLSpan.class).length);
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);

        // The click starts the activity through the application, which the shadow then reports.
        links[0].onClick(new View(App.mContext));
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(web.getDataString().startsWith("biu://com.telvivo.superengine/NetWeb/params?webInfoJson="));
        // The target URL travels inside the webInfoJson query parameter.
        assertTrue(web.getData().getQueryParameter("webInfoJson").contains("https://www.example.com/policy"));
    }

    @Test
    public void aLinkThatIsNotClickableIsPlainText() {
        Spanned text = (Spanned) Tools.getClickableHtml(LINK, false);
        assertEquals("Read the policy.", text.toString());
        // No span of any kind remains: the anchor markup is dropped and only its text is kept.
        assertEquals(0, text.getSpans(0, text.length(), Object.class).length);
    }
}
