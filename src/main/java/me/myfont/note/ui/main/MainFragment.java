package me.myfont.note.ui.main;

import me.myfont.note.ui.BaseFragment;

/**
 * The editor's main fragment type. Only its type is used (a field of StickerFragment), so it has
 * no screen of its own.
 */
public class MainFragment extends BaseFragment {
}
