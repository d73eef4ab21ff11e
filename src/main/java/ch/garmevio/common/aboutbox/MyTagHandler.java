package ch.garmevio.common.aboutbox;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Renders the list tags of the credits HTML (ul, li) for Html.fromHtml versions that leave them
 * to the tag handler: each item on its own line behind a bullet.
 */
public class MyTagHandler implements Html.TagHandler {

    private static final String BULLET = "\u2022 ";

    /**
     * Example: "<ul><li>x</li><li>y</li></ul>" gives "• x\n• y\n". startNewLine never adds a
     * second newline and never starts the text with one.
     */
    @Override
    public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                startNewLine(output);
                output.append(BULLET);
            } else {
                startNewLine(output);
            }
        } else if (tag.equalsIgnoreCase("ul")) {
            startNewLine(output);
        }
    }

    private static void startNewLine(final Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
