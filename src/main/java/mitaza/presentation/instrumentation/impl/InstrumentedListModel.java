package mitaza.presentation.instrumentation.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;

import mitaza.instrumentation.settings.Setting;

/**
 * The stored settings shown in the instrumented list, in the order they were added.
 */
public class InstrumentedListModel extends AbstractListModel<Setting>
{
    private final List<Setting> settings = new ArrayList<Setting>();
    
    public int getSize()
    {
        return settings.size();
    }
    
    public Setting getElementAt(int index)
    {
        return settings.get(index);
    }
    
    public boolean contains(Setting setting)
    {
        return settings.contains(setting);
    }
    
    public void addSettings(Set<Setting> addedSettings)
    {
        if(addedSettings.isEmpty())
            return;
        
        int first = settings.size();
        settings.addAll(addedSettings);
        fireIntervalAdded(this, first, settings.size() - 1);
    }
    
    /**
     * Settings that are not in the list, such as unstored defaults, are skipped.
     */
    public void removeSettings(Set<Setting> removedSettings)
    {
        for(Setting setting : removedSettings)
        {
            int index = settings.indexOf(setting);
            if(index >= 0)
            {
                settings.remove(index);
                fireIntervalRemoved(this, index, index);
            }
        }
    }
}
