/*
 * Stand-in for FragNav (com.ncapdevi.fragnav; not served by Maven Central), written from this
 * project's calls. One stack of fragments per tab in one container of a FragmentManager;
 * the tab on top is attached, the others are detached.
 */
package com.ncapdevi.fragnav;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FragNavController {
    private static final String EXTRA_CURRENT_TAB = FragNavController.class.getName() + ":CURRENT_TAB";
    private static final String EXTRA_STACK = FragNavController.class.getName() + ":STACK_";

    public interface RootFragmentListener {
        Fragment getRootFragment(int index);

        int getNumberOfRootFragments();
    }

    public interface TransactionListener {
        void onTabTransaction(Fragment fragment, int index);
    }

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final List<Stack<Fragment>> stacks = new ArrayList<>();
    private RootFragmentListener rootFragmentListener;
    private TransactionListener transactionListener;
    private int currentTab = -1;
    private int tagCount;

    public FragNavController(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void setRootFragmentListener(RootFragmentListener listener) {
        rootFragmentListener = listener;
    }

    public void setTransactionListener(TransactionListener listener) {
        transactionListener = listener;
    }

    /** Restores the stacks saved by onSaveInstanceState, or shows the root of the given tab. */
    public void initialize(int index, Bundle savedInstanceState) {
        stacks.clear();
        int tabs = rootFragmentListener.getNumberOfRootFragments();
        for (int i = 0; i < tabs; i++) {
            Stack<Fragment> stack = new Stack<>();
            ArrayList<String> tags = savedInstanceState == null ? null : savedInstanceState.getStringArrayList(EXTRA_STACK + i);
            if (tags != null) {
                for (String tag : tags) {
                    Fragment fragment = fragmentManager.findFragmentByTag(tag);
                    if (fragment != null) stack.push(fragment);
                }
                tagCount += tags.size();
            }
            stacks.add(stack);
        }
        currentTab = -1;
        switchTab(savedInstanceState == null ? index : savedInstanceState.getInt(EXTRA_CURRENT_TAB, index));
    }

    public void switchTab(int index) {
        if (index == currentTab || index < 0 || index >= stacks.size()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = getCurrentFrag();
        if (current != null) transaction.detach(current);
        currentTab = index;
        Stack<Fragment> stack = stacks.get(index);
        if (stack.isEmpty()) {
            Fragment root = rootFragmentListener.getRootFragment(index);
            stack.push(root);
            transaction.add(containerId, root, root.getClass().getName() + ++tagCount);
        } else {
            transaction.attach(stack.peek());
        }
        transaction.commitNowAllowingStateLoss();
        if (transactionListener != null) transactionListener.onTabTransaction(stack.peek(), index);
    }

    /** Removes the top fragment of the current tab and shows the one below; the root stays. */
    public void popFragment() {
        Stack<Fragment> stack = getCurrentStack();
        if (stack == null || stack.size() < 2) {
            return;
        }
        fragmentManager.beginTransaction().remove(stack.pop()).attach(stack.peek()).commitNowAllowingStateLoss();
    }

    public Stack<Fragment> getCurrentStack() {
        return currentTab < 0 ? null : stacks.get(currentTab);
    }

    private Fragment getCurrentFrag() {
        Stack<Fragment> stack = getCurrentStack();
        return stack == null || stack.isEmpty() ? null : stack.peek();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_CURRENT_TAB, currentTab);
        for (int i = 0; i < stacks.size(); i++) {
            ArrayList<String> tags = new ArrayList<>();
            for (Fragment fragment : stacks.get(i)) tags.add(fragment.getTag());
            outState.putStringArrayList(EXTRA_STACK + i, tags);
        }
    }
}
