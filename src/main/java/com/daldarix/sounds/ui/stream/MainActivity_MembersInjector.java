/*
 * Sets MainActivity's presenter and gridAdapter fields from Dagger providers. On each call,
 * injectMembers takes one instance from each provider, presenter first, and assigns it through the
 * matching static inject method. Those methods can also set a single field directly. create builds
 * the same object as the constructor.
 */
package com.daldarix.sounds.ui.stream;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<MainPresenter> presenterProvider;
  private final Provider<StreamGridAdapter> gridAdapterProvider;

  public MainActivity_MembersInjector(
      Provider<MainPresenter> presenterProvider,
      Provider<StreamGridAdapter> gridAdapterProvider) {
    this.presenterProvider = presenterProvider;
    this.gridAdapterProvider = gridAdapterProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<MainPresenter> presenterProvider,
      Provider<StreamGridAdapter> gridAdapterProvider) {
    return new MainActivity_MembersInjector(presenterProvider, gridAdapterProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Whether get returns a new or a shared instance depends on how each provider is bound.
    injectPresenter(instance, presenterProvider.get());
    injectGridAdapter(instance, gridAdapterProvider.get());
  }

  public static void injectPresenter(MainActivity instance, MainPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectGridAdapter(
      MainActivity instance, StreamGridAdapter gridAdapter) {
    instance.gridAdapter = gridAdapter;
  }
}
