// Stand-in for the RongCloud IM SDK (not obtainable here): MessageTag names a message content
// type (its object name) and says whether messages of that type are stored and counted as unread.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface MessageTag {

    /** Neither stored nor counted. */
    int NONE = 0;
    /** Stored in the conversation. */
    int ISPERSISTED = 1;
    /** Stored and counted as unread on the receiving side. */
    int ISCOUNTED = 3;

    String value();

    int flag() default NONE;
}
