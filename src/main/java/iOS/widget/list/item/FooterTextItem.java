package iOS.widget.list.item;

/**
 * A null footer text hides the footer text view.
 */
public interface FooterTextItem {
	public String getFooterText();
}
