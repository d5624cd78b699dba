/*
 * An empty Fragment subclass with no behaviour of its own.
 */
package com.miraren.ymj.widget;

import android.support.v4.app.Fragment;

public class MyBaseFragment extends Fragment {
}
