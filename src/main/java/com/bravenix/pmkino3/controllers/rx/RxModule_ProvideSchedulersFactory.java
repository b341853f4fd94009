/*
 * Supplies RxSchedulers by calling RxModule.provideSchedulers on each get(); it needs no other
 * dependencies, and a null result from the module is rejected with a NullPointerException.
 */
package com.bravenix.pmkino3.controllers.rx;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RxModule_ProvideSchedulersFactory implements Provider<RxSchedulers> {
  private final RxModule module;

  public RxModule_ProvideSchedulersFactory(RxModule module) {
    this.module = module;
  }

  @Override
  public RxSchedulers get() {
    return provideSchedulers(module);
  }

  public static RxModule_ProvideSchedulersFactory create(RxModule module) {
    return new RxModule_ProvideSchedulersFactory(module);
  }

  public static RxSchedulers provideSchedulers(RxModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideSchedulers());
  }
}
