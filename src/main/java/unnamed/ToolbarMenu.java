/*
 * Keeps a persisted list of toolbar button ids in eight shared slots and offers a menu to add,
 * remove or clear them. The static block restores the slots from stored record 6 and loads two
 * image strips. Each change in onMenuAction edits the slots, then rebuilds the menu, saves the
 * slots back and shows the menu again under its owner. getVisibleButtons turns the same slots into
 * padded image slots for display elsewhere.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class ToolbarMenu extends Menu implements MenuListener
{
    /**
     * The six ids offered by the add menu; getButtonKey and createButton each know all of them.
     */
    private static final int[] buttonIds = new int[]{17, 18, 19, 20, 21, 22};

    /**
     * Chosen ids in display order, -1 marking an empty slot; static, so every instance and
     * getVisibleButtons see one layout.
     */
    private static int[] enabledIds = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};

    private static final ImageStrip arrowIcon;
    private static final ImageStrip personIcon;

    private Menu owner = null;

    public static ImageStrip getArrowIcon()
    {
        return arrowIcon;
    }

    public static ImageStrip getPersonIcon()
    {
        return personIcon;
    }

    /**
     * Listens to its own items, so every selection comes back to onMenuAction.
     */
    public ToolbarMenu(Menu ownerMenu)
    {
        super(-1);
        owner = ownerMenu;
        setParent(ownerMenu);
        setListener(this);
        rebuild();
    }

    private void rebuild()
    {
        // endUpdate sits in finally so the menu leaves update mode even when building throws.
        beginUpdate();
        try
        {
            clear();
            int activeButtons = 0;
            for (int i = 0; i < enabledIds.length; i++)
            {
                if (enabledIds[i] != -1)
                {
                    activeButtons++;
                }
            }
            // The entry passing action 1, answered with the add submenu, appears only while fewer
            // than four slots are used; the entry passing action 2, which clears all slots,
            // appears only when one or more are used.
            if (activeButtons < 4)
            {
                addItemWithIconAt("A3", 1, null, 1);
            }
            if (activeButtons > 0)
            {
                addItemWithIconAt("w4", 0, null, 2);
                addSeparator();
                for (int i = 0; i < enabledIds.length; i++)
                {
                    if (enabledIds[i] != -1)
                    {
                        // Each chosen id is also its item's action code, so picking it later in
                        // onMenuAction removes it.
                        addItemWithIcon(getButtonKey(enabledIds[i]), createButton(enabledIds[i]), enabledIds[i]);
                    }
                }
            }
            onResize();
        }
        finally
        {
            endUpdate();
        }
    }

    /**
     * -1 is rejected first so an empty slot never counts as an enabled button.
     */
    private static boolean isButtonEnabled(int id)
    {
        if (id == -1)
        {
            return false;
        }
        for (int i = 0; i < enabledIds.length; i++)
        {
            if (enabledIds[i] == id)
            {
                return true;
            }
        }
        return false;
    }

    public final void onMenuAction(Menu parent, int action)
    {
        switch (action)
        {
            case 1:
                Menu addMenu = new Menu(-1);
                for (int i = 0; i < buttonIds.length; i++)
                {
                    if (!isButtonEnabled(buttonIds[i]))
                    {
                        addMenu.addItemWithIcon(getButtonKey(buttonIds[i]), createButton(buttonIds[i]), buttonIds[i]);
                    }
                }
                // Picks in the submenu reach the default branch with the submenu as parent, which
                // is closed there.
                addMenu.setListener(this);
                addMenu.setParent(parent);
                addMenu.display();
                return;
            case 2:
                for (int i = 0; i < enabledIds.length; i++)
                {
                    enabledIds[i] = -1;
                }
                rebuild();
                saveButtons();
                setParent(owner);
                display();
                return;
            default:
                if (isButtonEnabled(action))
                {
                    if (action != -1)
                    {
                        for (int i = 0; i < enabledIds.length; i++)
                        {
                            if (enabledIds[i] == action)
                            {
                                enabledIds[i] = -1;
                            }
                        }
                    }
                }
                else
                {
                    if (action != -1)
                    {
                        // When all eight slots are full the id is not stored.
                        for (int i = 0; i < enabledIds.length; i++)
                        {
                            if (enabledIds[i] == -1)
                            {
                                enabledIds[i] = action;
                                break;
                            }
                        }
                    }
                    parent.close();
                }
                rebuild();
                saveButtons();
                setParent(owner);
                display();
                return;
        }
    }

    /**
     * Writes the eight slots as big-endian ints, 32 bytes, in the order the static block reads
     * them back; a failure leaves the change only in memory.
     */
    private static void saveButtons()
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < enabledIds.length; i++)
            {
                dos.writeInt(enabledIds[i]);
            }
            Settings.saveRecord(6, baos.toByteArray());
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Ids outside 17..22 all share key b.
     */
    private static String getButtonKey(int buttonId)
    {
        switch (buttonId)
        {
            case 17:
                return "c";
            case 18:
                return "d";
            case 19:
                return "y4";
            case 20:
                return "e";
            case 21:
                return "v1";
            case 22:
                return "A2";
            default:
                return "b";
        }
    }

    /**
     * Returns null for an id outside 17..22; the slot's state is set to the id itself.
     */
    private static ImageSlot createButton(int buttonId)
    {
        ImageSlot slot = null;
        switch (buttonId)
        {
            case 17:
                slot = new ImageSlot(Icons.getIcon(false));
                break;
            case 18:
                slot = new ImageSlot(personIcon.getFrame(0));
                break;
            case 19:
                slot = new ImageSlot(personIcon.getFrame(10));
                break;
            case 20:
                slot = new ImageSlot(personIcon.getFrame(3));
                break;
            case 21:
                slot = new ImageSlot(personIcon.getFrame(13));
                break;
            case 22:
                slot = new ImageSlot(personIcon.getFrame(7));
                break;
            default:
                break;
        }
        if (slot != null)
        {
            slot.setState(buttonId);
        }
        return slot;
    }

    /**
     * Returns null while setting 134 is off; otherwise one padded slot per non-empty slot, in slot
     * order.
     */
    public static Vector getVisibleButtons()
    {
        if (!Settings.getBoolean(134))
        {
            return null;
        }
        Vector result = new Vector();
        for (int i = 0; i < enabledIds.length; i++)
        {
            if (enabledIds[i] != -1 || (enabledIds[i] == 19 && Palette.getThemeCount() > 1))
            {
                ImageSlot slot = createButton(enabledIds[i]);
                if (slot != null)
                {
                    slot.setPadded(true);
                    switch (enabledIds[i])
                    {
                        case 20:
                            // The button for id 20 shows pressed exactly when setting 130 is on.
                            slot.setPressed(Settings.getBoolean(130));
                            break;
                        case 21:
                            if (!Settings.hasFlag(220, 16L))
                            {
                                // continue applies to the enclosing for loop, so button 21 is left
                                // out unless Settings.hasFlag(220, 16L) holds.
                                continue;
                            }
                            break;
                        default:
                            break;
                    }
                    result.addElement(slot);
                }
            }
        }
        return result;
    }

    static
    {
        // restore the saved toolbar layout
        try
        {
            // An exception such as an absent or short record leaves the remaining slots at -1,
            // while ids read before it are kept.
            byte[] storedIds = Settings.loadRecord(6);
            ByteArrayInputStream bais = new ByteArrayInputStream(storedIds);
            DataInputStream dis = new DataInputStream(bais);
            for (int i = 0; i < enabledIds.length; i++)
            {
                enabledIds[i] = dis.readInt();
            }
        }
        catch (Exception e)
        {
        }
        // The strips load after the layout restore whatever its outcome.
        arrowIcon = ImageStrip.load("/ar.png");
        personIcon = ImageStrip.load("/me.png");
    }
}
