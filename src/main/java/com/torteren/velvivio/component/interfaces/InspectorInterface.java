package com.torteren.velvivio.component.interfaces;

import com.torteren.velvivio.web.entity.InspectObj;

/**
 * Implemented by the activity that hosts an InspectorFragment; it hands the fragment the
 * inspection report to show.
 */
public interface InspectorInterface {
	InspectObj getInspectObj();
}
