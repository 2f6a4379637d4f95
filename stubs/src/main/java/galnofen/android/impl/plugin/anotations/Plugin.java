// Stand-in for the bundled SDK's core: plugin attributes read by the plugin loader.
package galnofen.android.impl.plugin.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Plugin {

    String version();

    boolean preload() default false;

    int minimumOSVersion() default 0;

    String ensureExist() default "";
}
