package jaltenix.ff.common.core.suggestions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The Interface SuggestionMethodMeta: Annnotation to be used on methods only.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface SuggestionMethodMeta {

  /**
   * Description of the method.
   * 
   * @return The description.
   */
  String description() default "";

  /**
   * Params. Array of description of the parameters.
   *
   * @return the string[]
   */
  String[] params() default {};

  /**
   * Internal purpose only property. If you need to include the property in the
   * metadata, set the property to true.
   * 
   * @return true, if internal public
   */
  boolean internalPublic() default false;

  /**
   * Deprecate the property. simply set this to true if you want to deprecate.
   * 
   * @return true, if deprecated
   */
  boolean deprecated() default false;

  /**
   * Dep alternate. Alternative solution to the property.
   * 
   * @return the string
   */
  String depAlternate() default "";
}
