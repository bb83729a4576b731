/*
 * Turns each FeedBoard into a TopicChildFragment page titled with the board's name. Pages are
 * identified by board id through getItemId, and only the current page's fragment is resumed, which
 * HotTopicFragment relies on to find the visible child.
 */
package com.mibetro.midrive.app.community.topic;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mibetro.midrive.app.community.topic.child.TopicChildFragment;
import com.mibetro.midrive.app.model.FeedBoard;

import java.util.List;

public class TopicPagerAdapter extends FragmentPagerAdapter {
    private List<FeedBoard> boards;
    /**
     * Fragments created by getItem, keyed by board id; a fragment that the FragmentManager
     * reattaches by tag, without calling getItem, is not recorded here.
     */
    private SparseArray<TopicChildFragment> childFragments;

    public TopicPagerAdapter(FragmentManager fm, List<FeedBoard> data) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        childFragments = new SparseArray<>();
        this.boards = data;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return boards != null ? boards.size() : 0;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged and
        // instantiate it again.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return boards.get(position).name;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags each fragment with this id, so a board keeps its fragment
        // across adapters on the same manager as long as its id stays the same.
        return boards.get(position).id;
    }

    public TopicChildFragment getCachedChildFragment(int position) {
        return childFragments.get(boards.get(position).id);
    }

    @Override
    @NonNull
    public TopicChildFragment getItem(int position) {
        // Called only when no fragment with this board's tag exists yet.
        TopicChildFragment fragment = TopicChildFragment.newInstance(boards.get(position));
        childFragments.put(boards.get(position).id, fragment);
        return fragment;
    }
}
