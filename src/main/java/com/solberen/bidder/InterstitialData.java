/*
 * Parses an interstitial payload from a JSON string that needs a "meta" object and a "content"
 * array, or the constructor throws JSONException. Each content entry keeps its raw JSONObject and
 * must hold a "media" object; id, title, src, thumbnail, width and height are read on demand.
 * Those getters return an empty string when a key is absent rather than throwing. The order of
 * contents is the list order the adapter shows.
 */
package com.solberen.bidder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InterstitialData {
    InterstitialMetadata metadata;
    ArrayList<InterstitialContent> contents;

    InterstitialData(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        this.metadata = new InterstitialMetadata(jsonObject.getJSONObject("meta"));

        parseContents(jsonObject.getJSONArray("content"));
    }

    private void parseContents(JSONArray jsonArray) throws JSONException {
        // Keeps array order, so an index here equals the adapter position.
        this.contents = new ArrayList<>(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            this.contents.add(new InterstitialContent(jsonArray.getJSONObject(i)));
        }
    }

    class InterstitialMetadata {
        /**
         * Stored as raw JSON; no fields are read from it here.
         */
        private JSONObject json;

        InterstitialMetadata(JSONObject jsonObject) {
            this.json = jsonObject;
        }
    }

    class InterstitialContent {
        final private Media media;
        private final JSONObject json;

        InterstitialContent(JSONObject json) throws JSONException {
            this.json = json;

            // Media is built eagerly, so an entry without a "media" object makes the whole parse
            // fail.
            this.media = new Media(json.getJSONObject("media"));
        }

        String getId() {
            String id = "";
            try {
                id = json.getString("id");
            } catch (JSONException e) {
                // Do nothing
            }

            return id;
        }

        String getTitle() {
            String title = "";
            try {
                title = json.getString("title");
            } catch (JSONException e) {
                // Do nothing
            }

            return title;
        }

        Media getMedia() {
            return media;
        }

        class Media {
            JSONObject json;

            Media(JSONObject json) {
                this.json = json;
            }

            String getSrc() {
                String src = "";
                try {
                    src = json.getString("src");
                } catch (JSONException e) {
                    // Do nothing
                }

                return src;
            }

            String getThumbnail() {
                String thumbnail = "";
                try {
                    thumbnail = json.getString("thumbnail");
                } catch (JSONException e) {
                    // Do nothing
                }

                return thumbnail;
            }

            /**
             * Width and height come back as strings; the adapter parses them as integers for its
             * aspect-ratio sizing.
             */
            String getWidth() {
                String width = "";
                try {
                    width = json.getString("width");
                } catch (JSONException e) {
                    // Do nothing
                }

                return width;
            }

            String getHeight() {
                String height = "";
                try {
                    height = json.getString("height");
                } catch (JSONException e) {
                    // Do nothing
                }

                return height;
            }
        }
    }
}
