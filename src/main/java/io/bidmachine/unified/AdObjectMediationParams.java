/*
 * Typed lookups over a map of mediation parameters. Each accessor passes itself and the key to the
 * matching DataRetrieverDefaults helper, so conversion and missing-key handling are decided there
 * and not in this class.
 */
package io.bidmachine.unified;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.utils.data.MapDataRetriever;

import dataretriever.DataRetrieverDefaults;

public class AdObjectMediationParams extends MapDataRetriever implements UnifiedMediationParams {

    /**
     * The primitive getters must return a value even for an absent key, so that fallback value
     * comes from DataRetrieverDefaults.
     */
    @Override
    public boolean getBoolean(@NonNull Object key) {
        return DataRetrieverDefaults.getBoolean(this, key);
    }

    @Nullable
    @Override
    public Boolean getBooleanOrNull(@NonNull Object key) {
        return DataRetrieverDefaults.getBooleanOrNull(this, key);
    }

    @Override
    public double getDouble(@NonNull Object key) {
        return DataRetrieverDefaults.getDouble(this, key);
    }

    @Nullable
    @Override
    public Double getDoubleOrNull(@NonNull Object key) {
        return DataRetrieverDefaults.getDoubleOrNull(this, key);
    }

    @Override
    public float getFloat(@NonNull Object key) {
        return DataRetrieverDefaults.getFloat(this, key);
    }

    @Nullable
    @Override
    public Float getFloatOrNull(@NonNull Object key) {
        return DataRetrieverDefaults.getFloatOrNull(this, key);
    }

    @Override
    public int getInteger(@NonNull Object key) {
        return DataRetrieverDefaults.getInteger(this, key);
    }

    @Nullable
    @Override
    public Integer getIntegerOrNull(@NonNull Object key) {
        return DataRetrieverDefaults.getIntegerOrNull(this, key);
    }

    @Nullable
    @Override
    public Object getObjectOrNull(@NonNull Object key) {
        return DataRetrieverDefaults.getObjectOrNull(this, key);
    }

    /**
     * getOrNull is the only accessor here that declares a checked Exception, so callers must catch
     * it, unlike getObjectOrNull.
     */
    @Nullable
    @Override
    public Object getOrNull(@NonNull Object key) throws Exception {
        return DataRetrieverDefaults.getOrNull(this, key);
    }

    @Nullable
    @Override
    public String getStringOrNull(@NonNull Object key) {
        return DataRetrieverDefaults.getStringOrNull(this, key);
    }

}
