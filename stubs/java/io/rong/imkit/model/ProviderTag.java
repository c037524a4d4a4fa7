// Stand-in for the RongCloud IM SDK (not obtainable here): ProviderTag ties a message item
// provider to the content class it shows, with the few layout switches the stand-in's message
// list honours.
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ProviderTag {

    Class<? extends MessageContent> messageContent();

    /** Show the sender's name above the item. */
    boolean showPortrait() default true;

    /** Center the item instead of aligning it to the sender's side. */
    boolean centerInHorizontal() default false;

    /** Leave messages of this type out of the message list. */
    boolean hide() default false;
}
