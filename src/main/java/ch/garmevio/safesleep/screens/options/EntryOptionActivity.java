package ch.garmevio.safesleep.screens.options;

/**
 * The profile editor the home screen starts.
 */
public class EntryOptionActivity extends BaseEntryOptionActivity {
}
