/*
 * Submenu offering five palettes, each shown with a frame of /ps.png, with the stored one (setting
 * 93) preselected. Picking one saves it through GameClient, refreshes images, updates the parent
 * menu's icon and closes the menu.
 */
package unnamed;

public final class PaletteMenu extends Menu implements MenuListener
{
	
	private static final ImageStrip icons = ImageStrip.load("/ps.png");
	
	public PaletteMenu()
	{
		super(45);
		
		addItemWithIcon("W0",
			icons.getFrame(0),
			1);
		addItemWithIcon("X0",
			icons.getFrame(1),
			3);
		addItemWithIcon("Z0",
			icons.getFrame(2),
			4);
		addItemWithIcon("Y0",
			icons.getFrame(3),
			5);
		addItemWithIcon("_1",
			icons.getFrame(4),
			2);
		
		selectValue(Settings.getInt(93));
		setListener(this);
	}
	
	public final void onMenuAction(Menu menu, int commandId)
	{
		// Stores the palette and refreshes images before the menu closes; the entry that opened
		// this menu takes the new icon.
		GameClient.getInstance().getSettings().setPalette((byte)commandId);
		GameClient.refreshImages();
		if (parent instanceof Menu)
		{
			((Menu) parent).setIcon(((Menu) parent).getSelectedValue(), getIconForSetting());
		}
				
		close();
	}
	
	/**
	 * Frames follow the constructor's order: values 1, 3, 4 and 5 map to frames 0 to 3, and 2 or
	 * any other value maps to frame 4.
	 */
	public static ImageSlot getIconForSetting()
	{
		int index = 4;
		switch (Settings.getInt(93))
		{
		case 1:
			index = 0; break;
		case 2:
			index = 4; break;
		case 3:
			index = 1; break;
		case 4:
			index = 2; break;
		case 5:
			index = 3; break;
		}
		return icons.getFrame(index);
	}
}
