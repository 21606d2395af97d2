package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Screen used to paint a collection of comments.
 */
public final class CommentsScreen extends PagedScreen implements CommandListener {
	/** Number of pages */
	public int pageCount = 1;

	/** Current page */
	public int currentPage = 1;

	/** Article which contains the comment set */
	public EntryScreen article;

	/** The currently shown page of comments */
	public HashtableList commentsPage = null;

	/** Text box used to enter the page number to go to */
	public SharedTextBox goToForm;

	/**
	 * Initializes a new screen used to show the comments of an article.
	 * @param article parent screen used to display the article
	 */
	public CommentsScreen(EntryScreen article) {
		super(null);
		super.setHeader("Comments for " + article.item.get("title"));
		this.article = article;
		setCommandListener(this);
		addCommand(Commands.cmdBack);
		addCommand(Commands.cmdAddComment);
		addCommand(Commands.cmdNext);
		addCommand(Commands.cmdPrevious);
		addCommand(Commands.cmdGoTo);
		addCommand(Commands.cmdRefresh);
	}


	/**
	 * Handles a user event when a user selects a command.
	 * @param comm command selected by the user
	 * @param disp current screen
	 */
	public void commandAction(Command comm, Displayable disp) {
		if (comm == Commands.cmdBack) {
			MainMIDlet.getInstance().display.setCurrent(article);
		
		} else if (comm == Commands.cmdRefresh) {
			//Reload current page
			new CommentPageLoader(ZaldeLioClient.getInstance(), article, this, article.item, currentPage).start();
		
		} else if (comm == Commands.cmdNext) {
			//Load next page
			nextPage();      
		} else if (comm == Commands.cmdPrevious) {	
			previousPage();	
		} else if (comm == Commands.cmdGoTo) {
			// Show the box where the user types the page number
			goToForm = new SharedTextBox("Go to", true, false);		
			goToForm.addCommand(Commands.cmdConfirmGoTo);	
			goToForm.setCommandListener(this);				
			MainMIDlet.getInstance().display.setCurrent(goToForm);
		} else if (comm == Commands.cmdCancel) {
			MainMIDlet.getInstance().display.setCurrent(this);
		} else if (comm == Commands.cmdAddComment) {
			// Show Form Where user can write the comment
			MainMIDlet.getInstance().display.setCurrent(SharedTextBox.getOrCreate("Add comment", true, this));
		} else if (comm == Commands.cmdOk) {
			//Get the Text typed from Form
			String comment = SharedTextBox.getOrCreate(null, false, null).getString();
			if (comment == null || comment.equals(""))
			{
				MainMIDlet.getInstance().display.setCurrent(this);
				return;
			}
			//Send the text to the server
			new LoginThread(ZaldeLioClient.getInstance(), this, (String)article.item.get("guid"), comment).start();
		} else if (comm == Commands.cmdConfirmGoTo) {
			try		
			{
				//Show the page typed in the GoToForm
				goToPage(Integer.parseInt(goToForm.getString()));			
			}
			catch (Exception e)
			{
				MainMIDlet.getInstance().display.setCurrent(this);
			}
		}
	}


	/**
	 * Overriden method used to page back/forward with the left/right keys.
	 * @param keyCode code of the key pressed by the user
	 */
	public void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		// While the menu is open, left and right are handled by the superclass like any other key.
		if (!menuOpen && (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT)) {
			if (gameAction == Canvas.LEFT) {
				previousPage();
			} else if (gameAction == Canvas.RIGHT) {
				nextPage();
			}
		} else {
			//Process the user event like usual
			super.keyPressed(keyCode);
		}
	}

	/** Loads the previous page */
	private void previousPage() {
		if (currentPage > 1) {
			new CommentPageLoader(ZaldeLioClient.getInstance(), article, this, article.item, currentPage - 1).start();
		}
	}


	/**
	 * Loads the next page.
	 */
	private void nextPage() {
		if (currentPage < pageCount) {
			new CommentPageLoader(ZaldeLioClient.getInstance(), article, this, article.item, currentPage + 1).start();
		}
	}

	/**
	 * Loads the given page, or shows this screen again if it is the current one.
	 */
	private void goToPage(int pageTo) {
		if (pageTo == currentPage)
		{
			MainMIDlet.getInstance().display.setCurrent(this);
			return;
		}
		// Page numbers outside 1..pageCount are ignored and the goto box stays shown.
		if (pageTo > 0 && pageTo <= pageCount) {   
			new CommentPageLoader(ZaldeLioClient.getInstance(), article, this, article.item, pageTo).start();
		}
	}
	
	/**
	 * Shows a downloaded page of comments.
	 */
	public void showComments(int page, HashtableList commentsPage)
	{
		//Set current page and count of pages in a total.
		this.commentsPage = commentsPage;
		this.currentPage = page;

		// Example: total 40 with pageSize 20 gives 2 pages, 41 gives 3; no comments still 1 page.
		pageCount = ((this.commentsPage.itemCount - 1) / Config.pageSize) + 1;
		current = currentPage;
		total = pageCount;
		clearItems();

		if (this.commentsPage.count == 0) {
			appendItem(new ScrollingTextItem(null, Strings.noCommentText, Styles.infoIcon));
			return;
		}
		Vector icons = new Vector();
		Vector commentPhotoItems = new Vector();
		for (int i = 0; i < this.commentsPage.items.size(); i++) {
		
			Hashtable comment = (Hashtable)this.commentsPage.items.elementAt(i);

			// A comment missing any expected attribute throws; the exception is swallowed, which
			// can leave a photo item without its info line.
			try {
				// Out comment
				PhotoItem commentPhotoItem = new PhotoItem((String)comment.get("description"), null, Styles.commentIcon);
				commentPhotoItem.row = 1;
				commentPhotoItem.attributes = comment;

				appendItem(commentPhotoItem);
				icons.addElement(comment.get("zaldelio:authorIcon"));
				commentPhotoItems.addElement(commentPhotoItem);
				// On Line
				String strInfo = "By " + comment.get("zaldelio:authorNickname");
				if (comment.get("zaldelio:authorOnline").equals("Online")) {
					strInfo += " (Online now!)";
				}
				// Date
				Date date = DateUtils.parseDate((String)comment.get("pubDate"));
				strInfo += " added on " + DateUtils.formatDate(date);

				// Location																
				if (!comment.get("zaldelio:location").equals("")) {
					strInfo += " in " + comment.get("zaldelio:location");
				}
				appendItem(new ScrollingTextItem(null, strInfo, Styles.infoIcon));
			}
			catch (Exception e) {}
			
			addText("");
		}

		// Author icons are loaded in the background; icons and commentPhotoItems are kept in
		// matching order.
		new ListUpdateThread(ZaldeLioClient.getInstance(), icons, commentPhotoItems).start();
	}

}
