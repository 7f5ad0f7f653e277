package me.myfont.note.searcher.presenter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SimpleClosure extends AroundClosure {

    public SimpleClosure(Object[] state) {
        super(state);
    }

    // Calls the woven body with the arguments captured in the closure state.
    @Override public Object run(Object[] args) {
        Object[] state = this.state;
        // State holds the presenter, then the join point. args is ignored.
        SearcherPresenter.loadInternal((SearcherPresenter) state[0], (JoinPoint) state[1]);
        return null;
    }
}
