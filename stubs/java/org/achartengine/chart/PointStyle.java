// A small working replacement of the chart library's PointStyle, written from the app's callers:
// POINT is a dot of the line's width, CIRCLE a circle of the renderer's point size.
package org.achartengine.chart;

public enum PointStyle { POINT, CIRCLE }
