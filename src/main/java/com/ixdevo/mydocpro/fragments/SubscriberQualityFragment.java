/*
 * Keeps the quality level and the visibility in fields so the host can set them before the view
 * exists; onCreateView then replays both through setQuality and setVisible. Each level maps to its
 * own text and background colour.
 */
package com.ixdevo.mydocpro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdevo.mydocpro.R;

/**
 * The network quality indicator for the other participant's video. Quality names how bad the
 * link is: High when the video was turned off for quality, Mid when it may soon be, Low when all
 * is well (the host then hides the indicator).
 */
public class SubscriberQualityFragment extends androidx.fragment.app.Fragment {

    public enum Quality {
        High,
        Mid,
        Low
    }

    private TextView qualityText;
    /**
     * Starts at Low, so a fresh view shows the green "Good connection" text until told otherwise.
     */
    private Quality quality = Quality.Low;
    private boolean qualityVisible = false;

    public SubscriberQualityFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must itself be a TextView, since the inflated view is cast to one.
        qualityText = (TextView) inflater.inflate(R.layout.fragment_subscriber_quality, container, false);
        setQuality(quality);
        setVisible(qualityVisible);
        return qualityText;
    }

    public void setQuality(Quality quality) {
        this.quality = quality;
        // Before onCreateView only the level is stored; the later replay paints it.
        if (qualityText == null) {
            return;
        }
        switch (quality) {
            case High:
                qualityText.setText("Poor connection: video paused");
                qualityText.setBackgroundResource(R.color.red);
                break;
            case Mid:
                qualityText.setText("Weak connection: video may pause");
                qualityText.setBackgroundResource(R.color.orange);
                break;
            // Low falls through to default, the only value left after High and Mid.
            default:
                qualityText.setText("Good connection");
                qualityText.setBackgroundResource(R.color.green);
                break;
        }
    }

    public void setVisible(boolean visible) {
        qualityVisible = visible;
        if (qualityText != null) {
            qualityText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
