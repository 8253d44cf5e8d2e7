package fr.ixlefen.persoidentities.updater;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GitHubReleaseInfo {

    /**
     * The asset the updater will try to download (the ".exe" asset).
     */
    @Nullable
    GitHubAssetInfo platformAsset;

    /**
     * A list of assets
     */
    List<GitHubAssetInfo> assets;
}
