package player;

import java.util.Enumeration;
import java.util.Hashtable;

public class PlayerControlPanelFactory
{

    public static PlayerControlPanel createPlayerControlPanel(String panelType, PlayerControl playerControl)
    {
        return createPlayerControlPanel(panelType, playerControl, false);
    }

    public static PlayerControlPanel createPlayerControlPanel(String panelType, PlayerControl playerControl, boolean flag)
    {
        PlayerControlPanel playerControlPanel = null;
        try
        {
            Class class1 = (Class)panels.get(panelType);
            if(class1 != null)
            {
                playerControlPanel = (PlayerControlPanel)class1.newInstance();
                playerControlPanel.init(playerControl, flag);
            }
        }
        catch(Exception exception) { }
        return playerControlPanel;
    }

    public static String[] getControlPanelNames(boolean flag)
    {
        String as[] = null;
        int i = getNumAvailableControlPanels(flag);
        if(i > 0)
        {
            as = new String[i];
            int j = 0;
            Enumeration enumeration = panels.keys();
            do
            {
                if(!enumeration.hasMoreElements())
                    break;
                String s = (String)enumeration.nextElement();
                if(!s.equalsIgnoreCase("Default") || flag)
                    as[j++] = s;
            } while(true);
        }
        return as;
    }

    public static String getDefaultPanelName()
    {
        return defaultName;
    }

    public static int getNumAvailableControlPanels(boolean flag)
    {
        int i = panels.size();
        if(!flag && i > 0)
            i--;
        return i;
    }

    private static final void register(String s, Class class1)
    {
        defaultName = s;
        panels.put(defaultName, class1);
        panels.put("Default", class1);
    }

    private static String defaultName;
    private static Hashtable panels;

    static 
    {
        panels = new Hashtable();
        try
        {
            register("Mini", MiniControlPanel.class);
        }
        catch(Exception exception) { }
        try
        {
            register("Basic", BasicControlPanel.class);
        }
        catch(Exception exception1) { }
    }
}
