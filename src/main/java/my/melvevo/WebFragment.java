/*
 * Shows one web page with an optional title, taking the url and title from its arguments bundle.
 * Each new instance publishes its web view in a static field, so the activity can route the back
 * key into page history through canGoBack() and goBack() without holding a fragment reference.
 */
package my.melvevo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

// Экран со страницей сайта: заголовок и вебвью
public class WebFragment extends Fragment {

    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";

    // вебвью экрана, который сейчас показан (для кнопки назад)
    private static WebView currentWebView;

    /**
     * The values go in an arguments Bundle so they are restored when the system recreates the
     * fragment.
     */
    public static WebFragment newInstance(String url, String title) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    public static boolean canGoBack() {
        return currentWebView != null && currentWebView.canGoBack();
    }

    /**
     * Dereferences the field directly, so callers check canGoBack() first, which also covers the
     * null case.
     */
    public static void goBack() {
        currentWebView.goBack();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        String title = requireArguments().getString(ARG_TITLE);
        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);

        WebView webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // переходы по ссылкам остаются внутри вебвью
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(requireArguments().getString(ARG_URL));
        currentWebView = webView;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared field only if it still points at this view; if another screen has
        // already put its own web view there, that one is left in place.
        if (currentWebView == getView().findViewById(R.id.web_view)) {
            currentWebView = null;
        }
    }
}
