package testsupport;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Replaces Robolectric's TabActivity shadow, whose TabHost is never set up, so the layout's real TabHost is used. */
@Implements(TabActivity.class)
public class PlainTabActivityShadow extends ShadowActivityGroup {
}
