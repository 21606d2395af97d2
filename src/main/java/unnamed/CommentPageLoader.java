package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Loads a new page with comments.
 */
public final class CommentPageLoader extends Thread implements CommandListener {
	/** Client to download the page. */
	public ZaldeLioClient app;

	/** Screen that will show the downloaded comments */
	public CommentsScreen screen;

	/** Attributes of the entry the comments belong to */
	public Hashtable params;

	/** Page to download */
	public int page = 1;

	/** Form that shows the progress or the error. */
	public ProgressScreen loadingForm;


	/**
	 * Initializes the loader and shows the loading screen.
	 *
	 * @param app reference to the global ZaldeLioClient object
	 * @param entry screen of the entry, used when no comments screen is given
	 * @param comm comments screen to fill, or null to create a new one
	 * @param params attributes of the entry
	 * @param page page to download
	 */
	public CommentPageLoader(ZaldeLioClient app, EntryScreen entry, CommentsScreen comm, Hashtable params, int page) {
		this.app = app;
		if (comm != null) {
			screen = comm;
		} else {
			screen = new CommentsScreen(entry);
		}
		this.params = params;
		this.page = page;
		showLoading();
	}


	/**
	 * Shows the loading screen.
	 */
	private void showLoading() {
		loadingForm = new ProgressScreen(null);
		loadingForm.showMessage(Strings.gettingCommentText);
		MainMIDlet.getInstance().display.setCurrent(loadingForm);
	}

	
	/**
	 * Downloads the page and shows the comments.
	 */
	public void run() {
		try {
			String commentsUrl = (String)params.get("zaldelio:commentsXml");

			// The URL comes from the entry's "zaldelio:commentsXml" attribute.
			HashtableList comments = app.fetchPageUrl(commentsUrl, page);

			// On success the comments screen becomes current before the comments are filled in.
			MainMIDlet.getInstance().display.setCurrent(screen);
			screen.showComments(page, comments);

		} catch (Exception err) {
			//Show the exception description
			loadingForm.showError(err.getMessage());
			loadingForm.addCommand(Commands.cmdOk);
			loadingForm.setCommandListener(this);
		}
	}


	/**
	 * The Ok command was selected - show the comments screen.
	 *
	 * @param com command selected
	 * @param dis screen that contains the commands source
	 */
	public void commandAction(Command com, Displayable dis) {
		if (com == Commands.cmdOk) {
			MainMIDlet.getInstance().display.setCurrent(screen);
		}
	}
}
