package androidx.fragment.app;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.text.StaticLayout;

/** Layout and share-intent steps the card screens share. */
public final class b0_2 {

    private b0_2() {
    }

    /** Builds the layout; the two messages name the calls for a null check. */
    public static StaticLayout f(StaticLayout.Builder builder, String builderMessage, String buildMessage) {
        checks.NullChecks.checkNotNullValue(builder, builderMessage);
        StaticLayout layout = builder.build();
        checks.NullChecks.checkNotNullValue(layout, buildMessage);
        return layout;
    }

    /** Sets the intent's data to the uri and its type to the one the resolver gives. */
    public static void g(Uri typeUri, ContentResolver resolver, Uri uri, Intent intent, Uri dataUri) {
        intent.setDataAndType(dataUri, resolver.getType(typeUri));
    }
}
