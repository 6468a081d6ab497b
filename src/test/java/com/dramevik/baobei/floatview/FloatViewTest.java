/*
 * Calls FloatView's show and hide in every order a caller might, including twice in a row and hide
 * before any show. It checks that the view has a parent after show and none after hide, and that
 * no repeated call throws.
 */
package com.dramevik.baobei.floatview;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FloatView as operatePanel uses it: show() and hide() come again and again. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

	@Test
	public void repeatedShowAndHide() {
		FloatView button = new FloatView(RuntimeEnvironment.getApplication());
		button.hide(); // never shown: nothing to remove
		button.show();
		// A second show on a view already shown must not add it again.
		button.show();
		assertNotNull(button.getParent());
		button.hide();
		// A second hide after the view is removed must have no effect.
		button.hide();
		assertNull(button.getParent());
		button.show();
		assertNotNull(button.getParent());
		button.hide();
	}
}
