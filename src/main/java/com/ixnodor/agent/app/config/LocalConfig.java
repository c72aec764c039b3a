/*
 * Loads agent settings from the ixnodor-mobile.xml asset into the ConfigModel singleton.
 * localConfigInit opens the asset. parseXml then finds the container node with a shared XPath and
 * passes each child element, by name, to a ConfigModel setter. The app-info element goes to
 * parseAppInfo, which gathers domain and path parts before composing the service URLs. A static
 * flag stops any further parsing once one parse has succeeded.
 */
package com.ixnodor.agent.app.config;

import android.content.Context;

import com.ixnodor.agent.app.constant.SDKConst.LocalConst;
import com.ixnodor.agent.app.constant.SDKConst.URIConst;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads agent settings from the bundled asset ixnodor-mobile.xml into the ConfigModel singleton;
 * every setter call overwrites whatever an earlier source put there.
 */
public class LocalConfig implements IConfig {
    /**
     * Shared by every instance and reused on each parse; only the container lookup uses it.
     */
    private static XPath path = XPathFactory.newInstance().newXPath();
    /**
     * Static and volatile, so one success blocks re-parsing across all instances and threads.
     */
    private static volatile boolean localConfigInited = false;

    @Override
    public boolean parse(Object obj) {
        // Ignores obj and reports success; loading goes through localConfigInit instead.
        return true;
    }

    public boolean localConfigInit(Context c) {
        return parseLocalXml(c);
    }

    private boolean parseLocalXml(Context c) {
        if (localConfigInited) {
            return true;
        }
        // The flag is set only after parseXml returns, so a missing asset or parse error leaves it
        // false and the next call tries again; the method returns true in both cases.
        try {
            InputStream is = c.getAssets().open("ixnodor-mobile.xml");
            parseXml(is);
            localConfigInited = true;
        } catch (Exception e) {
        }
        return true;
    }

    private void parseXml(InputStream inputStream) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Entity references in the asset stay as reference nodes instead of being replaced by
        // their text.
        factory.setExpandEntityReferences(false);
        DocumentBuilder docBuilder = factory.newDocumentBuilder();
        Document doc = docBuilder.parse(inputStream);
        inputStream.close();
        Node rootNode = (Node) path.evaluate(LocalConst.LOCAL_CONFIG_CONTAINER, doc, XPathConstants.NODE);
        // Without a container element nothing is set and the model keeps its earlier values.
        if (rootNode == null) return;
        NodeList nodes = rootNode.getChildNodes();
        if ((nodes != null) && (nodes.getLength() > 0)) {
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                String nodeName = node.getNodeName();
                // Text, comment and CDATA children have DOM names starting with '#', such as
                // "#text", so only element children reach the name checks.
                if (StringUtil.isEmpty(nodeName) || nodeName.startsWith("#")) continue;
                if (nodeName.equals(LocalConst.LOCAL_CONFIG_LOG_DEBUG)) {
                    // Any casing of "true" turns debug on; other text, including "true" padded
                    // with whitespace, turns it off, and the model and CLog are updated together.
                    if (node.getTextContent().toLowerCase().equals("true")) {
                        ConfigModel.getInstance().setLogDebug(true);
                        CLog.setDebug(true);
                    } else {
                        ConfigModel.getInstance().setLogDebug(false);
                        CLog.setDebug(false);
                    }
                } else if (nodeName.equals(LocalConst.LOCAL_CONFIG_JS_URL)) {
                    String s = StringUtil.replace(node.getTextContent());
                    // An empty value after StringUtil.replace is skipped, so the model keeps a
                    // prior JS URL rather than being cleared; the next three settings follow the
                    // same rule.
                    if (!StringUtil.isEmpty(s)) ConfigModel.getInstance().setJsUrl(s);
                } else if (nodeName.equals(LocalConst.LOCAL_CONFIG_JSCODE_TYPE)) {
                    String s = StringUtil.replace(node.getTextContent());
                    if (!StringUtil.isEmpty(s)) ConfigModel.getInstance().setJsCodeType(s);
                } else if (nodeName.equals(LocalConst.LOCAL_CONFIG_JSINJECT_MODE)) {
                    String s = StringUtil.replace(node.getTextContent());
                    if (!StringUtil.isEmpty(s)) ConfigModel.getInstance().setJsInjectMode(s);
                } else if (nodeName.equals(LocalConst.LOCAL_CONFIG_JSINJECT_POSITION)) {
                    String s = StringUtil.replace(node.getTextContent());
                    if (!StringUtil.isEmpty(s)) ConfigModel.getInstance().setJsInjectPosition(s);
                } else if (nodeName.equals(LocalConst.LOCAL_CONFIG_APP_INFO)) {
                    NodeList appinfos = node.getChildNodes();
                    parseAppInfo(appinfos);

                }
            }
        }
    }

    /**
     * Collects app-info children into locals and writes the URLs only after the loop, so element
     * order in the XML does not matter; URIConst defaults fill any part that is absent or empty.
     */
    private void parseAppInfo(NodeList nodes) {
        // An exception inside the loop skips every URL setter below, while the app key or
        // encrypted flag already written stays.
        try {
            String domain = URIConst.DATA_DOMAIN_DEF;
            String dataparam = URIConst.DATA_PARAM_DEF;
            String userparam = URIConst.USER_PARAM_DEF;
            String config = null;
            String timer = null;
            if ((nodes != null) && (nodes.getLength() > 0)) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    String nodeName = node.getNodeName();
                    if (StringUtil.isEmpty(nodeName) || nodeName.startsWith("#")) continue;
                    String nodeVal = StringUtil.replace(getContent(node));
                    // An empty element is treated like a missing one, so its default or earlier
                    // value remains.
                    if (StringUtil.isEmpty(nodeVal)) continue;

                    if (nodeName.equals(LocalConst.LOCAL_CONFIG_APPKEY)) {
                        ConfigModel.getInstance().setAppKey(nodeVal);
                    } else if (nodeName.equals(LocalConst.LOCAL_CONFIG_DATA_DOMAIN)) {
                        domain = StringUtil.substringReduce(nodeVal, "/");
                    } else if (nodeName.equals(LocalConst.LOCAL_CONFIG_DATA_PARAM)) {
                        dataparam = StringUtil.substringAdd(nodeVal, "/");
                    } else if (nodeName.equals(LocalConst.LOCAL_CONFIG_USER_PARAM)) {
                        userparam = StringUtil.substringAdd(nodeVal, "/");
                    } else if (nodeName.equals(LocalConst.LOCAL_CONFIG_CONFIG)) {
                        config = nodeVal;
                    } else if (nodeName.equals(LocalConst.LOCAL_CONFIG_CLOUDTIMER)) {
                        timer = nodeVal;
                    } else if (nodeName.equals(LocalConst.LOCAL_CONFIG_ENCRYPTED)) {
                        // Case-insensitive: "True" or "TRUE" enables encryption, any other text
                        // disables it.
                        ConfigModel.getInstance().setEncrypted(nodeVal.equalsIgnoreCase("true"));
                    }
                }
            }
            // Each URL is the domain followed by its path part; with no domain element,
            // URIConst.DATA_DOMAIN_DEF is the prefix for all of them.
            ConfigModel.getInstance().setDataUrl(domain + dataparam);
            ConfigModel.getInstance().setUserInfoUrl(domain + userparam);
            ConfigModel.getInstance().setCdnUrl(domain + URIConst.CDN_URI_DEF);
            // A config or timer element is used as the whole URL, not joined to the domain; only
            // when it is absent is domain plus default built.
            if (config == null) config = domain + URIConst.CONFIG_DOMAIN_DEF;
            ConfigModel.getInstance().setServerConfigUrl(config);
            if (timer == null) timer = domain + URIConst.TIMER_PARAM_DEF;
            ConfigModel.getInstance().setTimerUrl(timer);
        } catch (Exception e) {
        }
    }

    /**
     * Gives the node's text, or null for a null node or when reading the text throws.
     */
    public static String getContent(Node node) {
        if (node == null) {
            return null;
        }
        try {
            return node.getTextContent();
        } catch (Exception e) {
        }
        return null;
    }
}
