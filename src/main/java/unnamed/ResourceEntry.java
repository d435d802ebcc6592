/*
 * Data source entry for a named resource with a size and an icon, keeping its type as the label
 * and its description as extra text; its placeholder is frame 0 of the shared icons.
 */
package unnamed;

public final class ResourceEntry extends DataSource
{

	private String label;
	private String extra;

	public ResourceEntry(String name, String icon,
		long size, String type, String description)
	{
		super(size, icon, name, 0);

		label = type;
		extra = description;
	}

	public final String getLabel()
	{
		return label;
	}

	public final String getExtra()
	{
		return extra;
	}
	
	public final ImageSlot getPlaceholder()
	{
		return DataSource.icons.getFrame(0);
	}

}
