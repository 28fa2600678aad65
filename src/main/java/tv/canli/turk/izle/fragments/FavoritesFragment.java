/*
 * Shows the stored favorites in a three-column grid, read straight from FavoriteChannelStore with
 * no cached list. loadFavorites fills the grid when the view is created and after a favorite is
 * removed. filterFavorites re-reads the store and shows only the names that contain the query.
 */
package tv.canli.turk.izle.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.canli.turk.izle.R;
import tv.canli.turk.izle.adapters.ChannelAdapter;
import tv.canli.turk.izle.database.FavoriteChannelStore;
import tv.canli.turk.izle.listener.Listener;
import tv.canli.turk.izle.models.Channel;
import tv.canli.turk.izle.player.ChannelLauncher;

/**
 * Grid of the stored favorites. In the Listener callbacks, onChannelClicked plays a channel, and
 * onFavoriteClicked deletes it from the store and reloads.
 */
public class FavoritesFragment extends BaseFragment implements Listener {
  private String title = "Favorites";

  private RecyclerView recyclerView;
  ChannelAdapter adapter;


  public FavoritesFragment() {
  }

  public static FavoritesFragment newInstance(int sectionNumber) {
    FavoritesFragment fragment = new FavoritesFragment();
    Bundle args = new Bundle();
    args.putInt("section_number", sectionNumber);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onChannelClicked(Channel channel) {
    // play channel
    ChannelLauncher cl = new ChannelLauncher(getActivity());
    cl.playChannel(channel);
  }
  /**
   * Matches case-insensitively against the current store contents, so an empty query shows all
   * favorites; exceptions, such as one thrown before the view exists, are printed and ignored.
   */
  public void filterFavorites(String query) {
    try {
      GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
      FavoriteChannelStore fcs = new FavoriteChannelStore(getActivity());
      ArrayList<Channel> channels = fcs.getAll();
      ArrayList<Channel> filtered = new ArrayList<>();
      for(Channel ch: channels) {
        String name = ch.getName();
        if(name.toLowerCase().contains(query.toLowerCase())) {
          filtered.add(ch);
        }
      }
      adapter = new ChannelAdapter(filtered, this);
      recyclerView.setLayoutManager(gridLayoutManager);
      recyclerView.setAdapter(adapter);
    } catch (Exception e){
      e.printStackTrace();
    }
  }
  @Override
  public void onFavoriteClicked(Channel channel) {
    // remove from db
    FavoriteChannelStore fcs = new FavoriteChannelStore(getActivity());
    // Reloading after the removal drops the channel from the grid at once; an active search filter
    // is not applied again.
    fcs.remove(channel);
    loadFavorites();
  }



  @Override
  public void onRefresh() {
    // Does nothing beyond the base hook, so favorites added from other pages appear only when
    // loadFavorites or filterFavorites runs again.
    super.onRefresh();
  }

  @Override
  public void onSearch(String query) {
    super.onSearch(query);
    filterFavorites(query);
  }

  /**
   * Needs recyclerView, so onCreateView calls it only after the lookup; each call sets a new
   * adapter and layout manager.
   */
  public void loadFavorites() {
    try {
      GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
      FavoriteChannelStore fcs = new FavoriteChannelStore(getActivity());
      ArrayList<Channel> channels = fcs.getAll();
      adapter = new ChannelAdapter(channels, this);
      recyclerView.setLayoutManager(gridLayoutManager);
      recyclerView.setAdapter(adapter);
    } catch (Exception e){
      e.printStackTrace();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
    recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_favorites);
    loadFavorites();
    return rootView;
  }


}
