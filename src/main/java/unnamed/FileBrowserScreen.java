/*
 * Singleton list screen that lists a directory through FileSystem.listDirectory and passes picked
 * paths to a static listener. The static fields (current path, read-only mode, initial path and
 * the shared details viewer) outlive each instance. open sets the mode, show creates, re-lists and
 * displays the screen, and a later show resumes in the same directory. Each successful reload
 * rebuilds a context menu from the selected entry. onMenuAction routes the menu ids to navigation,
 * a details view, an extension filter form, or copying, renaming and deleting files in
 * ResourceLoader storage. Forms opened from the menu report back to commandAction, which tells
 * them apart by viewMode.
 */
package unnamed;

import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class FileBrowserScreen extends BaseScreen implements MenuListener, CommandListener
{

	/**
	 * Receives the full paths of picked files and folders; openEntry skips it when it is unset.
	 */
	public static MessageListener listener;

	/**
	 * When true, the pick item targets directories instead of files, and the extension filter
	 * items are hidden.
	 */
	private static boolean readOnly;

	/**
	 * destroy does not reset it, so the next browse resumes here; show falls back to root when it
	 * is unset.
	 */
	private static String currentPath;

	private static FileBrowserScreen instance;

	private static ReaderView viewer;
	/**
	 * A non-empty value set by open hides the extension filter items in buildMenu.
	 */
	private static String initialPath;

	/**
	 * Set when reload fails; show reports it if the list stays empty.
	 */
	private SendException lastError = null;
	private Menu menu;
    /**
     * Name and source directory of a file waiting to be copied into storage while /BUILT/ is
     * listed; cleared once the copy runs.
     */
    private String selectedName = null;
    private String previousPath = null;
    private String uploadName = null;
    /**
     * Only set when ResourceLoader is available; it is passed to every listing and hides the pick
     * item.
     */
    private boolean showAll = false;

    private FileBrowserScreen()
	{
    	super(null);
		initList();
		viewer = new ReaderView(null);

		ImageSlot icon = FileEntry.getIcon(0);
		// Icons under 16 high get 8 of extra spacing: an icon 12 high gives 8, one 16 high gives
		// 0.
		setLineSpacing(icon.getHeight() < 16 ? 8 : 0);
		setIcons(new ImageSlot[] { icon });

		setWrap(false);
	}

	public static void createInstance()
	{
		if (instance == null)
		{
			instance = new FileBrowserScreen();
		}
	}

	public static void destroy()
	{
		// Only clears per-screen data; currentPath and readOnly are kept for the next instance.
		if (instance != null)
		{
			instance.clearItems();
			viewer.clearContent();
			viewer = null;
			initialPath = null;
			instance = null;
		}
	}

	/**
	 * Re-lists only when forced or when the list is empty. On failure the error is kept in
	 * lastError, the list stays cleared and the menu is not rebuilt; any other exception becomes a
	 * fixed SendException.
	 */
	private void reload(boolean forceRefresh)
	{
		if (forceRefresh || super.items.elements.size() <= 0)
		{
			try
			{
				// Read before clearItems, which loses the selection.
				int selectedIndex = getSelectedIndex();
				
				clearItems();
				Vector entries = FileSystem.listDirectory(currentPath, readOnly, showAll);
				
				super.resetScroll();
				super.items.addAll(entries);
				
				super.sortItems();
				super.updateScrollBar();
				
				invalidate();
				
				// Forced reloads follow a directory change, where the old index no longer applies.
				if (!forceRefresh)
				{
					setSelectedIndex(selectedIndex);
				}
				buildMenu();
				return;
			}
			catch (SendException ex)
			{
				lastError = ex;
			}
			catch (Exception ex)
			{
				lastError = new SendException(191, 2);
			}
		}
	}
	
	public static final void open(boolean readOnly, String path)
	{
		createInstance();
		FileBrowserScreen.readOnly = readOnly;
		initialPath = path;
		FileSystem.setExtensions(path);
	}

	protected final void openEntry()
	{
		if (getSelectedItem() == null)
		{
			return;
		}
		FileEntry entry = (FileEntry)getSelectedItem();
		// A parent link goes up one level, a directory is entered, and a file is reported to the
		// listener.
		if (entry.isParentLink())
		{
			// Searching from the second-to-last character skips the trailing slash: "/a/b/" finds
			// index 2 and becomes "/a/".
			int lastSlashIndex = currentPath.lastIndexOf('/', currentPath.length() - 2);
			// With no earlier slash the path falls back to root.
			currentPath = (lastSlashIndex != -1) ? currentPath.substring(0, lastSlashIndex + 1) : "/";
			reload(true);
        }
		else if (entry.isDirectory())
		{
			currentPath += entry.getName(false);
			reload(true);
        }
		else if (listener != null)
		{
			listener.onFilePicked(currentPath + entry.getName(false));
		}
	}
	
	/**
	 * Rebuilds the reused menu for the selected entry; each item id is handled as a case in
	 * onMenuAction.
	 */
	private final void buildMenu()
	{
		FileEntry entry = (FileEntry)getSelectedItem();
		setTitle(entry.getName(false));

		if (menu == null)
		{
			menu = new Menu(52);
		}
		else
		{
			menu.clear();
		}

		menu.addItem("R5", 3);

        // The filter items appear only in free, writable browsing and only for entries not already
        // in storage.
        if ((initialPath == null || initialPath.length() <= 0)
				&& !readOnly && !entry.stored)
        {
			menu.addItem("z", 4);
			
			String ext;
			// Joins the active extensions with '|', so {".txt", ".log"} gives ".txt|.log"; item 5,
			// which clears the filter, is offered only when the join is non-empty.
			if (FileSystem.extensions != null && FileSystem.extensions.length > 0)
			{
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < FileSystem.extensions.length; i++)
				{
					buf.append(FileSystem.extensions[i]).append('|');
				}
				buf.deleteCharAt(buf.length() - 1);
				ext = buf.toString();
			}
			else
			{
				ext = null;
			}
			if (ext != null && ext.length() > 0)
			{
				menu.addItem("97", 5);
			}
		}

        // The pick item (1) targets directories in read-only mode and files otherwise. It is never
        // shown for the parent link or while showAll is on.
        if ((readOnly ? entry.isDirectory()
            : entry.isFile()) && !entry.isParentLink()
            && !showAll)
        {
            menu.addItem("f7", 1);
        }

		if (entry.isDirectory())
		{
			menu.addItem("E6", 2);
		}

		if (ResourceLoader.isAvailable())
		{
			// Inside /BUILT/, with a file pending from command 7 and at least 200 free in storage,
			// the file can be copied under its own name (8) or under a name chosen from the
			// submenu (81).
			if (currentPath.endsWith("BUILT/") && selectedName != null
					&& ResourceLoader.getFreeSpace() >= 200)
			{
				menu.addItem("M6", 8);
				menu.appendItemWithKey("E1", 1, 81);
			}
			if (entry.isFile())
			{
				// Stored files can be renamed (97) or deleted (9). Other files can start the
				// /BUILT/ copy flow (7) or be copied at once through the submenu (81).
				if (entry.stored)
				{
					menu.addItem("47", 97);
					menu.addItem("U4", 9);
				}
				else
				{
					menu.addItem("82", 7);
					menu.appendItemWithKey("E1", 1, 81);
				}
			}
		}

		menu.addItem("m4", 0);
		menu.setLayoutMode(Settings.getLayoutMode());
		menu.setListener(this);
	}

    protected final void refreshMenu()
	{
		buildMenu();
	}
	
	public final void onKeyEvent(int keyCode, int pressType)
	{
		// Only press type 1 with these key codes is handled here. The first code opens the menu,
		// the other two call menu.activate(0), and everything else goes to the base screen.
		if (pressType == 1)
		{
			switch (keyCode)
			{
			case 1048576:
				menu.display();
				return;
			case 1048577:
			case 1048579:
				menu.activate(0);
				return;
			}
		}
		super.onKeyEvent(keyCode, pressType);
	}

    public static void openDefault()
	{
		show(false);
	}
    /**
     * showAll stays on only when storage is available. The non-forced reload keeps an existing
     * list; if nothing is listed, the saved error is reported and the screen is not shown.
     */
    public static void show(boolean showAll)
        {
            createInstance();
            if (instance != null)
            {
                instance.showAll = ResourceLoader.isAvailable() && showAll;
                currentPath = currentPath == null ? "/" : currentPath;
                instance.reload(false);
                if (instance.getItemCount() == 0)
                {
                    if (instance.lastError != null)
                    {
                        SendException.report(instance.lastError);
                    }
                    return;
                }
                else instance.display();
            }
        }

	protected final void onHide()
	{
		// Non-forced, so this re-lists only when the list is empty.
		reload(false);
		ScreenInfo.setSoftKeys("f6", "E6", "m4");
	}
	
	protected final void onClose()
	{
		destroy();
	}

	public final void onMenuAction(Menu sourceMenu, int commandId)
	{
		FileEntry e = (FileEntry)getSelectedItem();
		// Every command except the submenu (81) first returns the menu stack to its root, so the
		// submenu opens over its parent.
		if (commandId != 81)
		{
			sourceMenu.popToRoot();
		}
		switch (commandId)
		{
		case 0:
			close();
			return;
		case 1:
			{
				if (getSelectedItem() == null)
				{
					return;
				}
				if (e.isDirectory())
				{
					listener.onFolderPicked(e.getFullPath());
				}
				else
				{
					listener.onFilePicked(e.getFullPath());
				}
			}
			return;
		case 2:
			openEntry();
			return;
		case 3:
			{
				FileEntry entry = (FileEntry)getSelectedItem();
				if (entry == null)
				{
					return;
				}

				// The details view reuses its menu: 21 and 23 switch word wrap off and on, 22
				// closes the view, and wrap is preselected.
				Menu viewMenu = viewer.menu;
				if (viewMenu == null)
				{
					viewMenu = new Menu(53);
				}
				viewMenu.clear();
				viewMenu.addItem("F4", 21);
				viewMenu.addItem("G4", 23);
				viewMenu.addSeparator();
				viewMenu.addItem("m4", 22);
				viewMenu.selectValue(23);
				viewMenu.setListener(this);
				viewer.setMenu(viewMenu, 22, -1);
				// endUpdate sits in finally so a failed build does not leave the viewer
				// mid-update.
				viewer.beginUpdate();
				try
				{
					viewer.clearContent();
					viewer.setTitle(Localization.getString("R5"));
					viewer.addEntry(null, entry.getIcons()[0], null,
							" " + entry.getName(false), false);
					// Size and date lines appear only for positive values; the date is read as
					// milliseconds.
					if (entry.getSize() > 0)
					{
						viewer.addText(null, "Size: "
                            + TextCodec.formatSize(entry.getSize(), false));
					}
					if (entry.getDate() > 0)
					{
						viewer.addText(null, "Date: " + new Date(entry.getDate()));
					}

					if (entry.getPreview() != null)
					{
						viewer.addImage("", new ImageSlot(entry.getPreview()));
					}
				}
				finally
				{
					viewer.endUpdate();
				}
				viewer.display();
			}
			return;
		case 4:
			offerExtensionChoices();
			return;
		case 5:
			FileSystem.setExtensions(null);
			reload(true);
			return;
		// Remembers the file and its directory, then lists /BUILT/, where buildMenu offers the
		// copy items because selectedName is set.
		case 7:
			selectedName = e.getName(false);
			previousPath = currentPath;
			currentPath = "/BUILT/";
			reload(true);
			return;
		case 21:
		case 23:
			viewer.setWordWrap(commandId == 23);
			return;
        case 22:
                viewer.close(); break;
            case 81:
                // Each item id maps to a base name in the copy case below.
                Menu selectionMenu = new Menu(65);
                    selectionMenu.addItem("F1", 82);
                       selectionMenu.addItem("H1", 84);
                  selectionMenu.addItem("J1", 86);
                  selectionMenu.addItem("I1", 85);
                    selectionMenu.addItem("P1", 92);
                    selectionMenu.addItem("O1", 91);
                    selectionMenu.addItem("Q1", 93);
                    selectionMenu.addItem("L1", 88);
                    selectionMenu.addItem("M1", 89);
                    selectionMenu.addItem("G1", 83);
                    selectionMenu.addItem("K1", 87);
                    selectionMenu.addItem("S1", 95);
                    selectionMenu.addItem("N1", 90);
                    selectionMenu.addItem("R1", 94);
                    selectionMenu.addItem("T1", 96);
                    selectionMenu.copyPointerFrom(sourceMenu);
                    selectionMenu.setListener(this);
                    selectionMenu.display();
                    break;
            case 97:
            // Opens a one-field form prefilled with the stored name, up to 24 characters long;
            // commandAction renames the resource on OK.
            viewMode = UPLOADING;
                this.uploadName = e.getName(false);
                opt = new OptionsForm("47", "z6", "m4", this);
                opt.addTextField(GROUP_EXTENSIONS, "r6", uploadName, 24, 0, false);
                opt.open(null);
                break;
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 8:
            case 82:
			{
			    // With no pending file, the submenu was opened directly on a file, so that entry
			    // becomes the source.
			    boolean prompt = selectedName == null;
                if (prompt)
                {
                    selectedName = e.getName(false);
                    previousPath = currentPath;
                }
                String replacement = null;
                switch (commandId)
                {
                case 88: replacement = "m"; break;
                case 91: replacement = "fs"; break;
                case 84: replacement = "b"; break;
                case 93: replacement = "h"; break;
                case 92: replacement = "e"; break;
                case 96: replacement = "l"; break;
                case 85: replacement = "cl"; break;
                case 87: replacement = "sb"; break;
                case 89: replacement = "sn"; break;
                case 94: replacement = "xs"; break;
                case 83: replacement = "sm"; break;
                case 86: replacement = "c"; break;
                case 90: replacement = "th"; break;
                case 95: replacement = "s"; break;
                }
			    // Example: "pic.png" with command 86 becomes "c.png", while commands 8 and 82 have
			    // no base name and keep "pic.png".
			    String replacementName;
			    if (replacement != null)
                {
                    // the new name keeps the original extension; without one the name is kept
                    replacementName = selectedName.lastIndexOf('.') >= 0
                            ? replacement + selectedName.substring(selectedName.lastIndexOf('.'))
                            : selectedName;
                }
                else
                {
                    replacementName = selectedName;
                }
				try
				{
					// Any stored resource with the target name is deleted first, then the source
					// file is streamed in. All failures are ignored, and the pending state is
					// still cleared.
					ResourceLoader.getInstance().delete(replacementName);
					FileConnection fc = new FileConnection();
					try
					{
						fc.setSize(previousPath + selectedName, 0);
						InputStream in = fc.openInputStream();
						ResourceLoader.getInstance().store(replacementName, in);
					}
					finally
					{
						fc.close();
					}
				}
				catch (Exception ignored)
				{
				}
                selectedName = null;
				// Only the /BUILT/ flow re-lists, so the result shows there.
				if (!prompt)
				{
				    reload(true);
				}
            }
            return;
		case 9:
			try
			{
				ResourceLoader.getInstance().delete(e.getName(false));
			}
			catch (Exception ignored)
			{
			}
			reload(true);
			return;
		}
    }

    /* options groups */
    private static final int GROUP_EXTENSIONS = 1;

    /* view modes */
    private static final int BROWSING = 1;
    private static final int UPLOADING = 2;

    private OptionsForm opt;
    /**
     * BROWSING marks the extension form and UPLOADING the rename form; commandAction picks its
     * handling from this value.
     */
    private int viewMode;

    /**
     * Hides the form and acts only on OK; in every case the form and the mode are reset at the
     * end.
     */
    public void commandAction(Command c, Displayable displayable) {
        opt.hide();
        if (c == opt.okCommand) {
            if (viewMode == BROWSING) {
                StringBuffer b = new StringBuffer();
                ChoiceGroup g = (ChoiceGroup) opt.getItem(GROUP_EXTENSIONS);
                // Selected choices are joined with '|', so ".txt" and ".log" give ".txt|.log".
                // With none selected the filter stays as it was, but the list is still reloaded.
                for (int j = 0; j < g.size(); j++) {
                    if (g.isSelected(j)) b.append(g.getString(j)).append('|');
                }
                if (b.length() > 0) b.deleteCharAt(b.length() - 1);
                String extensions = b.toString();
                if (extensions.length() > 0) FileSystem.setExtensions(extensions);
                reload(true);
            } else if (viewMode == UPLOADING) {
                String s = opt.getText(GROUP_EXTENSIONS);
                if (s != null && s.length() > 0) {
                    try {
                        ResourceLoader.getInstance().rename(uploadName, s);
                        reload(true);
                    } catch (Exception ex) { }
                }
                uploadName = null;
            }
        }
        opt = null;
        viewMode = 0;
    }

    /**
     * Lists the current directory again and offers its file extensions in a multiple-choice form.
     * Each choice is pre-checked when FileSystem.matchesExtension accepts it.
     */
    private final void offerExtensionChoices() {
        viewMode = BROWSING;
        Vector v;
        String s;
        boolean b;
        int i, j, dot;
        try {
            v = FileSystem.listDirectory(currentPath, readOnly, showAll);
            b = true;
        } catch (SendException ex) {
            b = false;
            v = null;
        }
        // Nothing opens when listing fails or fewer than two entries come back.
        if (!b || v == null || v.size() < 2) {
            return;
        }
        Vector extensions = new Vector();
        for (i = 0; i < v.size(); i++) {
            FileEntry entry = (FileEntry) v.elementAt(i);
            s = entry.getName(false);
            if (s.endsWith("/") || entry.isParentLink()) {
                continue;
            }
            dot = s.lastIndexOf('.');
            if (dot >= 0) {
                // Taken from the last dot and lowercased, so "A.TXT" and "b.txt" count once, as
                // ".txt".
                String ext = s.substring(dot).toLowerCase();
                boolean alreadyListed = false;
                
                for (j = 0; j < extensions.size(); j++) {
                    if (ext.compareTo((String) extensions.elementAt(j)) == 0) {
                        alreadyListed = true;
                        break;
                    }
                }
                if (!alreadyListed) {
                    extensions.addElement(ext);
                }
            }
        }
        // A filter needs at least two distinct extensions to choose from.
        if (extensions.size() < 2) {
            return;
        }
        opt = new OptionsForm("z", "z6", "p4", this);
        opt.addChoiceGroup(GROUP_EXTENSIONS, null, Choice.MULTIPLE);
        for (i = 0; i < extensions.size(); i++) {
            s = (String) extensions.elementAt(i);
            b = FileSystem.matchesExtension(s);
            opt.addChoice(GROUP_EXTENSIONS, s, b);
        }
        opt.open(null);
    }
}
