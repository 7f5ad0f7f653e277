package me.myfont.note.searcher.fragment;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Carries updateUI's arguments until ThreadAspect runs the body on the main thread.
 */
public class UpdateUiClosure extends AroundClosure {

    public UpdateUiClosure(Object[] state) {
        super(state);
    }

    // Calls the woven body with the arguments captured in the closure state.
    @Override public Object run(Object[] args) {
        Object[] state = this.state;
        // Indices follow the state array built in SearchRecommendFragment.updateUI. The args
        // parameter is not used.
        SearchRecommendFragment.applyUpdateUI((SearchRecommendFragment) state[0], (List) state[1], (JoinPoint) state[2]);
        return null;
    }
}
