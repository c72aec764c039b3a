/* JS code served by the collector stand-in: marks the page as monitored by the fetched script. */
window.cw_web_type = "Android"; window.IxnodorFetchedScript = true;
