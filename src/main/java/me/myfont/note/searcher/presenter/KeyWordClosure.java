package me.myfont.note.searcher.presenter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class KeyWordClosure extends AroundClosure {

    public KeyWordClosure(Object[] state) {
        super(state);
    }

    // Calls the woven body with the arguments captured in the closure state.
    @Override public Object run(Object[] args) {
        Object[] state = this.state;
        // State holds the presenter, a keyword string and the join point, in that order. args is
        // ignored.
        SearcherPresenter.searchInternal((SearcherPresenter) state[0], (String) state[1], (JoinPoint) state[2]);
        return null;
    }
}
