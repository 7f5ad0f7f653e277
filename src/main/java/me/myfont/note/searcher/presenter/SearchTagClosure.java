package me.myfont.note.searcher.presenter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchTagClosure extends AroundClosure {

    public SearchTagClosure(Object[] state) {
        super(state);
    }

    // Calls the woven body with the arguments captured in the closure state.
    @Override public Object run(Object[] args) {
        Object[] state = this.state;
        // Indices follow the state array from requestSearchTag. The args parameter is ignored.
        SearchRecommendPresenter.requestSearchTagInternal((SearchRecommendPresenter) state[0], (JoinPoint) state[1]);
        return null;
    }
}
