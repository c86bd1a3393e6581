package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import unnamed.ImageModule;
import unnamed.ImageRequestManager;

/**
 * The class Glide looks up by name for the app's AppGlideModule (what Glide's annotation processor
 * would write): it applies ImageModule, so ThemePicKey loads through ThemePicLoader, and builds
 * every RequestManager as the ImageRequestManager that RequestStarter casts to.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final ImageModule appGlideModule = new ImageModule();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
                return new ImageRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
