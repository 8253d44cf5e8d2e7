package fr.ixlefen.persoidentities.updater;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class GitHubAssetInfo {

    String name;

    @SerializedName("browser_download_url")
    String browserDownloadUrl;

    public @NotNull String name() {
        return name;
    }

    public @NotNull String browserDownloadUrl() {
        return browserDownloadUrl;
    }
}
