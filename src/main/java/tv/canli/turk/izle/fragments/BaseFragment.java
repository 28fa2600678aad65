/*
 * Empty default hooks for refresh, search, loading, error and received data, which subclasses
 * override as needed.
 */
package tv.canli.turk.izle.fragments;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
  public void onRefresh() {
  }

  public void onSearch(String query) {
  }

  public void onLoading() {
  }

  public void onError() {
  }

  public void onData(String data) {
  }
}
