/*
 * Maps integer ids to widget kinds: each constant's constructor registers itself in a nested
 * holder map, and getTypeById reads that map, returning null for an unknown id.
 */
package ru.fenroria.app.enums;

import java.util.HashMap;
import java.util.Map;

public enum WidgetType
{
    WIDGET_2x1 (1),
    WIDGET_4x1 (2),
    GENERAL (0);
    
    private static class Holder
    {
        static Map<Integer,WidgetType> widgetTypeMap = new HashMap<Integer,WidgetType>();
    }
    
    private WidgetType (int id)
    {
        Holder.widgetTypeMap.put(id, this);
    }
    
    public static WidgetType getTypeById (int id)
    {
        return Holder.widgetTypeMap.get(id);
    }
}
