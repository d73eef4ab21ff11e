package ch.garmevio.common.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.AnalyticsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Three-step report flow: disclaimer, then mail editor, then agreement, and finally a send intent
 * to support.
 */
public class ProblemReportActivity extends FeedbackActivity
{
	// Saves the text in the editor
	private static String saveReportText;

	private static final String LIST_ITEM = Character.toString( '\u26AB' );

	/**
	 * Frame indices must stay consecutive from 0 in flow order, because onBackPressed steps back
	 * by subtracting 1.
	 */
	private static final int
		FRAME_DISCLAIMER = 0,
		FRAME_EDITOR = 1,
		FRAME_AGREEMENT = 2;

	private View mFrameDisclaimer;
	private TextView mTextView1;
	private TextView mTextView2;
	private TextView mTextView3;

	private View mFrameEditor;
	private EditText mReportEditor;

	private View mFrameAgreement;
	private CheckBox mAgree;
	private Button mAgreementContinue;

	private Button mWriteEmail;
	private Button mNoQuestion;
	private Button mEditorContinue;

	private int mFrame;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.problem_report );

		findViews();
		setOnClickListeners();
		loadContent();

		// The views and listeners must already exist here, since setFrame touches all three
		// frames.
		setFrame( FRAME_DISCLAIMER );

		// Set the mReportEditor behavior
		mReportEditor.setOnEditorActionListener( new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
			{
				boolean handled = false;
				// Only Done is consumed; any other action returns false so the default handling
				// still runs.
				if( actionId == EditorInfo.IME_ACTION_DONE )
				{
					InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
					imm.hideSoftInputFromWindow( mReportEditor.getWindowToken(),
												InputMethodManager.HIDE_NOT_ALWAYS );
					handled = true;
				}
				return handled;
			}
		} );

		// Set the mAgree listener
		mAgree.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
			{
				checkAgreementAgree();
			}
		} );
	}

	private void findViews()
	{
		// Find disclaimer parts
		mFrameDisclaimer = findViewById( R.id.mFrameDisclaimer );
		mTextView1 = (TextView)findViewById( R.id.mTextView1 );
		mTextView2 = (TextView)findViewById( R.id.mTextView2 );
		mTextView3 = (TextView)findViewById( R.id.mTextView3 );

		// Find editor parts
		mFrameEditor = findViewById( R.id.mFrameEditor );
		mReportEditor = (EditText)findViewById( R.id.mReportEditor );

		// Find agreement parts
		mFrameAgreement = findViewById( R.id.mFrameAgreement );
		mAgree = (CheckBox)findViewById( R.id.mAgree );
		mAgreementContinue = (Button)findViewById( R.id.mAgreementContinue );

		// Find buttons
		mWriteEmail = (Button)findViewById( R.id.mWriteEmail );
		mNoQuestion = (Button)findViewById( R.id.mNoQuestion );
		mEditorContinue = (Button)findViewById( R.id.mEditorContinue );
	}

	private void setOnClickListeners()
	{
		// Set the mWriteEmail listener
		mWriteEmail.setOnClickListener( new WriteEmailClickListener() );

		// Set the mNoQuestion listener
		mNoQuestion.setOnClickListener( new NoQuestionClickListener() );

		// Set the mEditorContinue listener
		mEditorContinue.setOnClickListener( new EditorContinueClickListener() );

		// Set the mAgreementContinue listener
		mAgreementContinue.setOnClickListener( new AgreementContinueClickListener() );
	}

	private void setFrame( int frame )
	{
		mFrame = frame;
		// Show the correct frame
		mFrameDisclaimer.setVisibility(  frame ==  FRAME_DISCLAIMER  ? View.VISIBLE : View.GONE );
		mFrameEditor.   setVisibility(  frame ==  FRAME_EDITOR      ? View.VISIBLE : View.GONE );
		mFrameAgreement.setVisibility(  frame ==  FRAME_AGREEMENT   ? View.VISIBLE : View.GONE );

		// Each entry into the editor reloads the static draft, so text typed and then abandoned
		// with Back is replaced by the last text saved through Continue.
		if( mFrame == FRAME_EDITOR )
		{
			// Retrieve the saved text or initialize the editor text to empty
			mReportEditor.setText( saveReportText );
			// Give the focus to the editor text and show the keyboard
			mReportEditor.requestFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
			imm.showSoftInput( mReportEditor, InputMethodManager.SHOW_IMPLICIT );
		}
		// The agreement frame keeps the checkbox state from earlier visits, so the button's
		// enabled state is set again from it here.
		if( frame == FRAME_AGREEMENT )
			checkAgreementAgree();
	}

	private void checkAgreementAgree()
	{
		// Enable the continue button only if the check is checked
		mAgreementContinue.setEnabled( mAgree.isChecked() );
	}

	@Override
	public void onBackPressed()
	{
		// Any frame past the disclaimer goes one step back instead of leaving; only the disclaimer
		// hands back to the default behaviour.
		if( mFrame > FRAME_DISCLAIMER )
		{
			setFrame( mFrame-1 );
			return;
		}
		super.onBackPressed();
	}

	private class WriteEmailClickListener implements View.OnClickListener
	{
		// Listener on the "Write an email" button
		@Override
		public void onClick( View v )
		{
			setFrame( FRAME_EDITOR );
		}
	}

	private class NoQuestionClickListener implements View.OnClickListener
	{
		// Listener on the "No question" button
		@Override
		public void onClick( View v )
		{
			finishFeedbackStack();
		}
	}

	private class EditorContinueClickListener implements View.OnClickListener
	{
		// Listener on "Continue" button in the mail editor section
		@Override
		public void onClick( View v )
		{
			// The text is saved before the frame changes, so coming back from the agreement shows
			// what was typed.
			saveReportText = mReportEditor.getText().toString();
			setFrame( FRAME_AGREEMENT );
		}
	}

	private class AgreementContinueClickListener implements View.OnClickListener
	{
		// Listener on "Continue" button in the agreement section
		@Override
		public void onClick( View v )
		{
			String support_email;
			// Russian-language devices get a separate support address.
			if( isLanguageRussian() )
				support_email = "support.ru@vendor.example";
			else
				support_email = "support@vendor.example";
			// Create the body
			StringBuilder text = new StringBuilder();
			// Add the text of the mail
			text.append( mReportEditor.getText() + "\n\n" );
			// Add the phone information
			LinkedHashMap<String,String> phone_info_map = ((GarmevioApp)getApplication()).getPhoneInfo();
			// LinkedHashMap keeps insertion order, so the details appear in the body in the order
			// getPhoneInfo built them.
			for( Iterator<Map.Entry<String,String>> iterator = phone_info_map.entrySet().iterator(); iterator.hasNext(); )
			{
			    Map.Entry<String,String> pair = iterator.next();
				text.append( pair.getKey() + ": " + pair.getValue() + "\n" );
			}
			// Prepare the title
			String lang = Locale.getDefault().getLanguage().toUpperCase( Locale.getDefault() );
			// The package name is cut down to a short app tag for the subject; for example
			// "ch.garmevio.foo.pro" becomes "foo".
			String app = getPackageName()
					.replace( "ch.garmevio.", "" )
					.replace( ".free", "" )
					.replace( ".pro", "" );
			// Subject prefix, for example "[Android,FR,foo]" for a French device.
			String titlePrefix = "[Android," + lang + "," + app + "]";

			// Prepare the mail
			Intent i = new Intent( Intent.ACTION_SEND );
			i.setType( "text/xml" );
			i.putExtra( Intent.EXTRA_EMAIL, new String[] { support_email } );
			i.putExtra( Intent.EXTRA_SUBJECT, titlePrefix + " " + getString( R.string.problem_mail_title ) );
			i.putExtra( Intent.EXTRA_TEXT, text.toString() );
			// Launch the mail
			startActivity(Intent.createChooser(i, null));

			// The feedback stack is finished right after the chooser starts, so returning from the
			// mail app does not land on this screen.
			finishFeedbackStack();
			AnalyticsManager.sendEvent( "ProblemReport", "ProblemUnderstand" );
		}
	}

	private boolean isLanguageRussian()
	{
		boolean is_russian = false;
		try
		{
			// Any exception here leaves the result as false, so non-Russian is the fallback.
			is_russian = Locale.getDefault().getLanguage().equals( "ru" );
		}
		catch( Exception e )
		{}
		return is_russian;
	}

	private void loadContent()
	{
		// Add the language list according to the system language
		ArrayList<String> list = new ArrayList<String>( 10 );
		list.add( "Français" );
		list.add( "English" );
		list.add( "Español" );
		list.add( "Português" );
		list.add( "Italiano" );
		list.add( "(ein bisschen) Deutsch" );
		// Russian joins the supported-language list only on Russian devices, matching the separate
		// support address.
		if( isLanguageRussian() )
			list.add( "Русский" );

		StringBuilder languages = new StringBuilder();
		// Each language goes on its own line, led by the bullet character.
		for( String lang : list )
			languages.append( LIST_ITEM + lang + "\n" );


		// Fill TextViews
		mTextView1.setText( R.string.problem_intro_a_team );
		mTextView2.setText( languages.toString() );
		mTextView3.setText( getString( R.string.problem_intro_b ) + "\n\n" +
							getString( R.string.thanks_understanding ) );
	}
}
