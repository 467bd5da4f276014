/*
 * Keeps one BaseFragment per owner and class: getFragments builds the instance by reflection on
 * the first request and returns the same one afterwards. Owners are weak keys, so an owner's
 * fragments can be dropped once nothing else holds that owner.
 */
package com.evrorio.bxddbroker.appcommon;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 为每个宿主（Activity或Fragment）的每个Fragment类只创建一个实例
 */
public class FragmentFactory {

    private static FragmentFactory mFactory;

    private Map<Object, Map<Class<?>, BaseFragment>> mFragments = new WeakHashMap<>();

    private FragmentFactory() {
    }

    public static synchronized FragmentFactory getFactory() {
        if (mFactory == null) {
            mFactory = new FragmentFactory();
        }
        return mFactory;
    }

    public BaseFragment getFragments(Object owner, Class<?> clazz) {
        Map<Class<?>, BaseFragment> fragments = mFragments.get(owner);
        if (fragments == null) {
            fragments = new HashMap<>();
            mFragments.put(owner, fragments);
        }
        BaseFragment fragment = fragments.get(clazz);
        if (fragment == null) {
            try {
                // Needs a public no-argument constructor. A class that fails to build, or that is
                // not a BaseFragment, ends as an IllegalArgumentException.
                fragment = (BaseFragment) clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(clazz + " can not be created", e);
            }
            fragments.put(clazz, fragment);
        }
        return fragment;
    }

    public String getFragmentName(Class<?> clazz) {
        return clazz == null ? null : clazz.getName();
    }
}
