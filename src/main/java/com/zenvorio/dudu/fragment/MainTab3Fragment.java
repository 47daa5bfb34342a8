package com.zenvorio.dudu.fragment;

/**
 * The main screen's third tab.
 */
public class MainTab3Fragment extends BaseFragment {
}
