/*
 * Tracks which hosts sit behind a CDN and names the CDN serving a given IP, using shared static
 * maps. parseCdn takes a URL, marks its host in domainCdnMaps and follows the host's CNAME chain
 * through the minidns DNSSEC resolver. When a chain exists, every address the host resolves to is
 * mapped to the chain's last name in ipCdnCnameMaps. getCdnCname reads that map, and getCdnName
 * matches the CNAME against configured keywords, caching the result per IP. resetCdnCname
 * re-resolves every known host on a background thread.
 */
package com.ixnodor.agent.app.mobile.http;

import android.util.LruCache;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.log.CLog;
import org.minidns.record.CNAME;
import org.minidns.hla.DnssecResolverApi;
import org.minidns.hla.ResolverResult;

import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HttpCDNUtil {
    /**
     * Holds at most 5000 IP-to-name pairs and evicts the least recently used; only getCdnName
     * fills it.
     */
    private static LruCache<String, String> ipCdnNameMaps = new LruCache<String, String>(5000);
    // 域名处理状态：1 正在处理，2 解析完成，3 解析失败
    private static ConcurrentHashMap<String, Integer> domainCdnMaps = new ConcurrentHashMap<String, Integer>();
    /**
     * Maps an IP address to the final CNAME of the host it was resolved from; an IP reached from
     * two hosts keeps whichever was written last.
     */
    private static ConcurrentHashMap<String, String> ipCdnCnameMaps = new ConcurrentHashMap<String, String>();

    /**
     * Depth of the first parseCname call; checkIndex compares against it to tell "no CNAME at all"
     * from "end of chain".
     */
    private static final int INDEX_DEFAULT = 1;
    /**
     * Upper bound on how many names parseCname follows in one chain.
     */
    private static final int MAX_CNAME_DEPTH = 16;


    /**
     * 解析CDN cname
     *
     * @param urlStr
     */
    public static void parseCdn(String urlStr) {
        try {
            URL url = new URL(urlStr);
            String domain = url.getHost();
            CLog.i("parseCdn domain = [%s]", domain);

            // A host seen for the first time, or one whose last attempt failed, is set to in
            // progress and resolved on the calling thread; a host already finished returns at
            // once.
            Integer obj = domainCdnMaps.get(domain);
            if (obj == null) {
                domainCdnMaps.put(domain, 1);
            } else {
                if (obj == 2) {
                    // 已解析完成
                    return;
                } else {
                    if (obj == 1) {
                        // 正在处理
                        Thread.sleep(2000);
                        return;
                    } else {
                        // 其他状态（如解析失败），重新解析
                        domainCdnMaps.put(domain, 1);
                    }
                }
            }

            // 解析cdn cname
            parseCdnCname(domain);
        } catch (Exception ex) {
            // A malformed URL or an interrupted sleep ends here; a malformed URL adds no entry to
            // domainCdnMaps.
            CLog.e("parseCdn Exception = ", ex);
        } catch (Error err) {
            CLog.e("parseCdn Error = ", err);
        }
    }

    /**
     * 获取CDN_Cname
     *
     * @param ip
     * @return
     */
    public static String getCdnCname(final String ip) {
        try {
            // Missing, empty or unknown IPs all give an empty string rather than null, which
            // getCdnName in turn treats as "no CNAME".
            if (ip == null || ip.equals("")) {
                return "";
            }

            String cdncnametmp = ipCdnCnameMaps.get(ip);
            if (cdncnametmp == null) {
                return "";
            }
            return cdncnametmp;
        } catch (Exception e) {

        } catch (Error err) {

        }

        return "";
    }

    public static String getCdnName(String ip, String cdncname) {
        try {
            CLog.i("request ip = [%s], cdn cname = [%s]", ip, cdncname);

            // A CNAME made only of whitespace also counts as missing.
            if (ip == null || cdncname == null || ip.equals("") || cdncname.trim().equals("")) {
                CLog.w("ip or cname is null.");
                return "";
            }

            // A cache hit skips the keyword scan; a miss with no keyword match is never cached, so
            // an unmatched IP is rescanned on every call.
            String cdnname = ipCdnNameMaps.get(ip);
            if (cdnname != null) {
                CLog.i("request ip = [%s], cdn name = [%s]", ip, cdnname);
                return cdnname;
            }

            if (ConfigModel.getInstance().getKeywordCdnNameMaps() == null
                    || ConfigModel.getInstance().getKeywordCdnNameMaps().size() <= 0) {
                CLog.w("keyword list is null.");
                return "";
            }

            // Keywords are tried in the map's iteration order, and the first one contained in the
            // trimmed CNAME wins; e.g. keyword "edgecdn" mapped to "EdgeCDN" turns the CNAME
            // "a1.edgecdn.net" into "EdgeCDN".
            Set<Map.Entry<String, String>> entrySet = ConfigModel.getInstance().getKeywordCdnNameMaps().entrySet();
            Iterator<Map.Entry<String, String>> iter = entrySet.iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> keyword = iter.next();
                String word = keyword.getKey().toString();
                CLog.i("keyword = [%s]", word);
                if (cdncname.trim().contains(word)) {
                    cdnname = keyword.getValue().toString();
                    ipCdnNameMaps.put(ip, cdnname);
                    CLog.i("request ip = [%s], cdn name = [%s]", ip, cdnname);
                    return cdnname;
                }
            }
        } catch (Exception e) {
            CLog.e("Exception = ", e);
        } catch (Error err) {
            CLog.e("Error = ", err);
        }

        return "";
    }

    /**
     * 重置cdn cname，网络发生变化时，重新获取cdn cname
     */
    public static void resetCdnCname() {
        try {
            if (domainCdnMaps == null || domainCdnMaps.size() <= 0) {
                return;
            }

            // Runs on a new thread because parseCdnCname does blocking DNS lookups. Each host is
            // forced back to state 1 first, which also gets it past the state-2 early return
            // inside parseCdnCname.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // ConcurrentHashMap iterators are weakly consistent: the puts inside the loop
                    // do not throw, and hosts added by parseCdn during the loop may or may not be
                    // visited.
                    for (Iterator<Map.Entry<String, Integer>> it = domainCdnMaps.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, Integer> item = it.next();
                        String domain = item.getKey();
                        domainCdnMaps.put(domain, 1);

                        // 解析cdn cname
                        parseCdnCname(domain);
                    }
                }
            }).start();
        } catch (Exception ex) {
            CLog.e("resetCdnCname Exception = ", ex);
        } catch (Error err) {
            CLog.e("resetCdnCname Error = ", err);
        }
    }

    /**
     * 获取cdn cname
     *
     * @param domain
     */
    private static void parseCdnCname(String domain) {
        try {
            Integer obj = domainCdnMaps.get(domain);
            // Hosts already at state 2 are skipped; callers set state 1 just before calling, so
            // this only triggers if another thread finished the host in between.
            if (obj != null && obj == 2) {
                // 已解析完成
                return;
            }


            // 递归解析CNAME
            String cname = parseCname(domain, 1);
            CLog.i("parseCdnCname domain = [%s] cname = [%s]", domain, cname);

            // parseCname returns null only when the starting host itself has no CNAME.
            if (cname == null || cname.equals("")) {
                // 一次也未解析到cname，说明是非cdn
                CLog.i("Domain [%s] not cdn.", domain);
                domainCdnMaps.put(domain, 2);
                return;
            }

            Map<String, String> ipCdnCnameTemp = new HashMap<String, String>();
            // Addresses come from the system resolver, not the DNSSEC one. getAllByName throws
            // UnknownHostException instead of returning an empty array, and that lands in the
            // catch below as state 3.
            InetAddress[] addressList = InetAddress.getAllByName(domain);
            for (InetAddress inetAddress : addressList) {
                CLog.i("parseCdnCname cname = [%s], ip = [%s]", cname, inetAddress.getHostAddress());
                ipCdnCnameTemp.put(inetAddress.getHostAddress(), cname);
            }

            // Returning here leaves the host at state 1, so later parseCdn calls take the
            // two-second wait path until resetCdnCname runs.
            if (ipCdnCnameTemp.size() <= 0) {
                return;
            }

            ipCdnCnameMaps.putAll(ipCdnCnameTemp);

            // State 2 is written only after the addresses are stored.
            domainCdnMaps.put(domain, 2);
        } catch (Exception ex) {
            CLog.e("parseCdnCname Exception = ", ex);
            // State 3 makes the next parseCdn call for this host resolve it again.
            domainCdnMaps.put(domain, 3);
        } catch (Error err) {
            CLog.e("parseCdnCname Error = ", err);
            domainCdnMaps.put(domain, 3);
        }
    }


    /**
     * @param domain 要解析cname的域名
     * @param index
     * @return 首次即解析不到，返回null；否则返回cname链的最后一个域名
     */
    private static String parseCname(String domain, int index) {
        try {
            String cName = null;

            // Asks for CNAME records of exactly this name. At depth 1, an unsuccessful response,
            // an empty answer set or an exception all yield null.
            ResolverResult<CNAME> result = DnssecResolverApi.INSTANCE.resolve(domain, CNAME.class);
            if (!result.wasSuccessful()) {
                return checkIndex(index, domain);
            }

            // 解析success
            Set<CNAME> cnameSet = result.getAnswers();
            CLog.i("parseCname cname size = [%s]", cnameSet.size());
            if (cnameSet.size() <= 0) {
                return checkIndex(index, domain);
            }

            boolean isCDN = false;
            // If several CNAME records come back, only the last one iterated is followed.
            for (CNAME cname : cnameSet) {
                cName = cname.getTarget().toString();
                CLog.i("parseCname cname target = [%s]", cName);
                isCDN = true;
            }
            CLog.i("parseCname cname = [%s], index = [%s]", cName, index);
            // Example: a.com -> b.cdn.net -> c.edge.net, where c.edge.net has no CNAME, returns
            // c.edge.net, because the lookup at depth 3 finds nothing and checkIndex returns that
            // depth's name.
            if (isCDN &&
                    cName != null && !cName.equals("") && index < MAX_CNAME_DEPTH) {
                // The depth limit ends a cyclic CNAME chain at the name reached there.
                return parseCname(cName, index + 1);
            }

            // Reached when the target is empty or depth 16 is hit; the name being looked up at
            // this depth becomes the result, except at depth 1.
            return checkIndex(index, domain);
        } catch (Exception e) {
            CLog.e("parseCname Exception = ", e);
            return checkIndex(index, domain);
        }
    }

    /**
     * 检查index，第一次解析，返回null，说明是非cdn
     *
     * @param index
     * @return
     */
    private static String checkIndex(int index, String domain) {
        // Only depth 1 maps to null, meaning "not a CDN"; at any deeper level the current name is
        // the end of the chain.
        if (index == INDEX_DEFAULT) {
            return null;
        } else {
            return domain;
        }
    }

}
