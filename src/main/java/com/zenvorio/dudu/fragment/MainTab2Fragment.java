package com.zenvorio.dudu.fragment;

/**
 * The main screen's second tab.
 */
public class MainTab2Fragment extends BaseFragment {
}
