/*
 * Maps panel type names to control panel classes and builds panels by reflection. The static
 * initializer passes each class to register, which stores it under its own name and also under
 * "Default". Because each call overwrites both the alias and defaultName, the last successful
 * registration ("Basic") becomes the default. createPlayerControlPanel looks up the name,
 * instantiates the class with its no-argument constructor and calls init, returning null on any
 * failure. The listing and count methods treat "Default" as an extra key that callers may leave
 * out.
 */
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
            // Hashtable lookup is case-sensitive, and an unknown name leaves the result null
            // without creating anything.
            Class panelClass = (Class)panels.get(panelType);
            if(panelClass != null)
            {
                // Any exception from newInstance, the cast or init is caught below, so callers see
                // only a null return.
                playerControlPanel = (PlayerControlPanel)panelClass.newInstance();
                playerControlPanel.init(playerControl, flag);
            }
        }
        catch(Exception exception) { }
        return playerControlPanel;
    }

    public static String[] getControlPanelNames(boolean includeDefault)
    {
        String names[] = null;
        int i = getNumAvailableControlPanels(includeDefault);
        if(i > 0)
        {
            names = new String[i];
            int j = 0;
            Enumeration enumeration = panels.keys();
            do
            {
                if(!enumeration.hasMoreElements())
                    break;
                String s = (String)enumeration.nextElement();
                // The alias key is filtered without regard to case, and names come out in
                // Hashtable enumeration order, not registration order.
                if(!s.equalsIgnoreCase("Default") || includeDefault)
                    names[j++] = s;
            } while(true);
        }
        return names;
    }

    public static String getDefaultPanelName()
    {
        return defaultName;
    }

    public static int getNumAvailableControlPanels(boolean includeDefault)
    {
        // With Mini and Basic registered the table holds three keys (Mini, Basic, Default), so
        // this gives 3 with the alias and 2 without; an empty table stays 0.
        int i = panels.size();
        if(!includeDefault && i > 0)
            i--;
        return i;
    }

    private static final void register(String s, Class panelClass)
    {
        // Each call overwrites defaultName and the "Default" entry, so the last register call
        // wins.
        defaultName = s;
        panels.put(defaultName, panelClass);
        panels.put("Default", panelClass);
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
        catch(Exception exception) { }
    }
}
