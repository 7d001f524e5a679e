package com.velsavio.madsandroidsdk.parameters

/**
 * Where in the game an ad is shown (empty when not given) and the token a rewarded ad passes on.
 */
class AdShowParameters private constructor(val entryPointId: String, val rewardToken: Map<String, String>?) {

    class Builder {
        private var entryPointId: String = ""
        private var rewardToken: Map<String, String>? = null

        fun setEntryPointId(entryPointId: String?) = apply { this.entryPointId = entryPointId ?: "" }

        fun setRewardToken(rewardToken: Map<String, String>?) = apply { this.rewardToken = rewardToken?.toMap() }

        fun build(): AdShowParameters = AdShowParameters(entryPointId, rewardToken)
    }
}
