package iOS.widget;

/**
 * Returns whether the current input is valid.
 */
public interface Validator {
	boolean validate();
}
