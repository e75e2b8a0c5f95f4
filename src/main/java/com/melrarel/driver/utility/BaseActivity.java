package com.melrarel.driver.utility;

import android.support.v4.app.FragmentActivity;

/**
 * Base class of ReachedStore; a FragmentActivity like the other job screens.
 */
public class BaseActivity extends FragmentActivity {
}
