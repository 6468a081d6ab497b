// A small working replacement of the chart library's PanListener, written from the app's
// callers: GraphicalView calls panApplied() after each pan step it applies.
package org.achartengine.tools;

public interface PanListener {
    void panApplied();
}
