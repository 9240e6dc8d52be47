/*
 * Holds an ordered list of tabs, each pairing a fragment class with its arguments, and serves them
 * as pages to the ViewPager given to the constructor, which installs this object as both its
 * adapter and its page-change listener. Fragments are created on the first getItem for their
 * position and cached in the tab. The per-tab ids and the cached fragment identity let the pager
 * rebuild its pages after clearAllTabs and fresh addTab calls. Page selections, whether from
 * swiping or from onDefaultPageSelected, go to at most one OnPageSelectedListener.
 */
package com.lannoro.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public class CustomPagerAdapter extends FragmentPagerAdapter
    implements ViewPager.OnPageChangeListener {

  /**
   * clss and args are fixed at creation, getItem fills in fragment on first use, and addTab sets
   * id.
   */
  final static class TabInfo {
    private final Class<?> clss;
    private final Bundle args;
    private Fragment fragment;
    private long id;

    TabInfo(final Class<?> _class, final Bundle _args) {
      clss = _class;
      args = _args;
    }

    public TabInfo getTag() {
      return null;
    }
  }

  protected final Context context;

  protected final ViewPager viewPager;

  protected final ArrayList<TabInfo> tabs = new ArrayList<>();

  protected OnPageSelectedListener onPageSelectedListener;

  /**
   * Only ever grows and clearAllTabs does not reset it, so ids stay distinct across clears: two
   * tabs get 0 and 1, a clear follows, and the next tab gets 2.
   */
  private long nextTabId;

  public CustomPagerAdapter(final FragmentManager fm, final Activity activity, ViewPager viewPager) {
    super(fm);
    this.context = activity;
    this.viewPager = viewPager;
    // Registering here means the pager shows zero pages until the first addTab.
    viewPager.setAdapter(this);
    viewPager.setOnPageChangeListener(this);
  }

  public void addTab(final Class<?> classInfo,final Bundle bundle) {
    final TabInfo tab = new TabInfo(classInfo, bundle);
    tab.id = nextTabId++;
    tabs.add(tab);
    // Makes the pager call getCount and getItemPosition again, so the new page appears.
    notifyDataSetChanged();
  }

  public void clearAllTabs() {
    tabs.clear();
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return tabs.size();
  }

  /**
   * Each tab keeps its own id, so a tab added after clearAllTabs gets a new fragment rather than
   * the cleared one that the pager saved at the same position.
   */
  @Override
  public long getItemId(int position) {
    return tabs.get(position).id;
  }

  /**
   * Fragments of cleared tabs leave the pager; the others keep their pages.
   */
  @Override
  public int getItemPosition(Object object) {
    for (TabInfo tab : tabs) {
      if (tab.fragment == object) {
        return POSITION_UNCHANGED;
      }
    }
    return POSITION_NONE;
  }

  /**
   * Goes through getItem, so it creates the current fragment if none exists yet. With no tabs the
   * pager reports item 0, and tabs.get(0) on the empty list throws IndexOutOfBoundsException.
   */
  public Fragment getCurrentItem() {
    int pos = viewPager.getCurrentItem();
    return getItem(pos);
  }

  @Override
  public Fragment getItem(final int position) {
    final TabInfo tab = tabs.get(position);
    // Only the first call instantiates; later calls return the same object, which getItemPosition
    // compares by reference.
    if (tab.fragment == null) {
      tab.fragment = Fragment.instantiate(context, tab.clss.getName(),
          tab.args);
    }
    return tab.fragment;
  }

  public void onDefaultPageSelected(final int position) {
    // An index past the last tab leaves the page as it is, but the listener is still told of it.
    if (getCount() > position) {
      viewPager.setCurrentItem(position);
    }
    if (onPageSelectedListener != null) {
      onPageSelectedListener.onPageSelected(position);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  /**
   * The pager calls this on a swipe and also when onDefaultPageSelected moves it to a different
   * page, so in that case the listener may hear the same position twice.
   */
  @Override
  public void onPageSelected(final int position) {
    if (onPageSelectedListener != null) {
      onPageSelectedListener.onPageSelected(position);
    }
  }

  public void setOnPageSelectedListener(OnPageSelectedListener pageSelectedListener) {
    this.onPageSelectedListener = pageSelectedListener;
  }

  /**
   * Receives the selected page index, which can be out of range when it comes from
   * onDefaultPageSelected.
   */
  public interface OnPageSelectedListener{
    void onPageSelected(int position);
  }

}
