package com.zenvonor.accpac.sm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is for documentation.<br/>
 * Marks a method as generating a view notification.
 */
@Target(value = { ElementType.METHOD })
@Retention(value = RetentionPolicy.SOURCE)
@interface GeneratesViewNotifications
{
    /**
     * Whether the method generates notifications.
     */
    DoesValue does() default DoesValue.Yes;
    
    /**
     * Special comment
     * @return Empty potentially.
     */
    String comment() default "";
    
    /**
     * Whether the method is known to generate a notification or not.
     */
    public enum DoesValue
    {
        /**
         * Does.
         */
        Yes,
        
        /**
         * Does not.
         */
        No,

        /**
         * Never generates a notification.
         */
        Never,
        
        /**
         * Can't know yet.
         */
        Maybe
    }
   
}
