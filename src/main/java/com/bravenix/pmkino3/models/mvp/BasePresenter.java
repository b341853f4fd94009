/*
 * Base for presenters that holds its view through a weak reference and offers Rx transformers for
 * threading, loading indicators and dropping results once the view is gone. onCreateComponent must
 * run before asyncObservable, asyncCompletable, asyncSingle or delayScheduler, because they read
 * the schedulers it sets. attachView and detachView update the reference, push the attached flag
 * into viewAttachedSubject, and then call the onAttached or onDetached hook that subclasses
 * override.
 */
package com.bravenix.pmkino3.models.mvp;

import com.bravenix.pmkino3.MvpGraph;
import com.bravenix.pmkino3.controllers.rx.RxSchedulers;

import io.reactivex.CompletableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleTransformer;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends MvpView> implements Presenter<V> {

  RxSchedulers schedulers;
  /**
   * Weak so the presenter never keeps a view alive; null until the first attachView.
   */
  private WeakReference<V> weakView;
  private BehaviorSubject<Boolean> viewAttachedSubject = BehaviorSubject.create();

  protected BasePresenter() {
  }

  @Override public void onCreate(SavedState savedState) {
    viewAttachedSubject.onNext(false);
  }

  @Override public void onStart() {
  }

  @Override public void onResume() {
  }

  @Override public void onPause() {
  }

  @Override public void onStop() {
  }

  @Override public void onSave(SavedState savedState) {
  }

  @Override public void onDestroy() {
  }

  @Override public <T extends MvpGraph> void onCreateComponent(T mvpGraph) {
    schedulers = mvpGraph.schedulers();
  }

  protected final <T> ObservableTransformer<T, T> asyncObservable() {
    return schedulers.applyObservable();
  }

  protected final CompletableTransformer asyncCompletable() {
    return schedulers.applyCompletable();
  }

  protected final <T> SingleTransformer<T, T> asyncSingle() {
    return schedulers.applySingle();
  }

  protected final Scheduler delayScheduler() {
    return schedulers.delayScheduler();
  }

  protected final CompletableTransformer handleLoadingCompletable() {
    return handleLoadingCompletable(true);
  }

  protected final <T> SingleTransformer<T, T> handleLoadingSingle() {
    return handleLoadingSingle(true);
  }

  /**
   * With loading false the stream passes through unchanged; with true, the view shows loading on
   * subscribe and hides it on success or error.
   */
  protected final <T> SingleTransformer<T, T> handleLoadingSingle(boolean loading) {
    if (loading) {
      return single -> single
        .doOnSubscribe(showLoading)
        .doOnSuccess(hideLoading)
        .doOnError(hideLoading);
    } else {
      return single -> single;
    }
  }

  protected final CompletableTransformer handleLoadingCompletable(boolean loading) {
    if (loading) {
      // doOnComplete takes an Action rather than a Consumer, which is why hideLoadingAction
      // repeats the body of hideLoading.
      return completable -> completable
        .doOnSubscribe(showLoading)
        .doOnComplete(hideLoadingAction)
        .doOnError(hideLoading);
    } else {
      return completable -> completable;
    }
  }

  /**
   * Each callback reads the view and checks attachment only when it fires, so a result that
   * arrives after detach or collection touches no view.
   */
  private final Consumer showLoading = ignored -> {
    MvpView view = getView();
    if (isViewAttached() && view instanceof LoadingView) {
      ((LoadingView) view).showLoading();
    }
  };
  private final Consumer hideLoading = ignored -> {
    MvpView view = getView();
    if (isViewAttached() && view instanceof LoadingView) {
      ((LoadingView) getView()).hideLoading();
    }
  };
  private final Action hideLoadingAction = () -> {
    MvpView view = getView();
    if (isViewAttached() && view instanceof LoadingView) {
      ((LoadingView) getView()).hideLoading();
    }
  };

  protected final <T> ObservableTransformer<T, T> ifViewAttachedObservable() {
    // Items are dropped while the view is detached, and an error is passed on only if the view is
    // still attached; otherwise the stream just completes.
    return observable -> observable
        .filter(ignored -> isViewAttached())
        .onErrorResumeNext(e -> isViewAttached()
            ? Observable.error(e)
            : Observable.empty());
  }

  protected final <T> MaybeTransformer<T, T> ifViewAttached() {
    return maybe -> maybe
        .filter(ignored -> isViewAttached())
        .onErrorResumeNext(e -> isViewAttached()
            ? Maybe.error(e)
            : Maybe.empty());
  }

  protected final <T> SingleTransformer<T, T> ifViewAttachedSingle() {
    // filter turns the Single into a Maybe, so a success or error that arrives while detached
    // becomes empty, and switchIfEmpty maps that to Single.never so the subscriber gets no
    // callback.
    return single -> single
        .filter(ignored -> isViewAttached())
        .<T>onErrorResumeNext(e -> isViewAttached()
            ? Maybe.error(e)
            : Maybe.empty())
        // Never finishing once the view is no longer attached
        .switchIfEmpty(Single.never());
  }

  @Override public final void attachView(V view) {
    // The reference and flag are set before onAttached, so the hook sees isViewAttached as true.
    weakView = new WeakReference<>(view);
    viewAttachedSubject.onNext(true);
    onAttached(view);
  }

  @Override public final void detachView() {
    // Expects an earlier attachView, since weakView is null until then; clearing first makes
    // getView return null inside onDetached.
    weakView.clear();
    viewAttachedSubject.onNext(false);
    onDetached();
  }

  public boolean isViewAttached() {
    // Also false once the view has been garbage collected, even if detachView was never called.
    return weakView != null && weakView.get() != null;
  }

  public V getView() {
    // Returns null before a view is attached and once it is detached or collected.
    return weakView != null ? weakView.get() : null;
  }

  public void onAttached(V view) {

  }

  public void onDetached() {

  }

}
