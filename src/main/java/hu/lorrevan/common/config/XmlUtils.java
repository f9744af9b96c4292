package hu.lorrevan.common.config;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.xml.XMLConstants;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Static helpers that evaluate XPath against an XML stream.
 */
public class XmlUtils {

    /**
     * Evaluate the attribute value.
     *
     * @param inputStream The xml input stream.
     * @param xpath       The xpath for the attribute content.
     * @return optional of attribute content; empty if attribute does not exist
     * @throws XPathException if the expression cannot be evaluated
     */
    public static Optional<String> getAttributeValue(@Nonnull InputStream inputStream, @Nonnull String xpath)
            throws XPathException {
        // The stream is consumed by this evaluation, so each call needs a fresh stream.
        NodeList nodes = getNodes(inputStream, xpath);
        Optional<Attr> attribute = getSingleAttribute(nodes);
        return attribute.map(Attr::getValue);
    }

    /**
     * Tries to evaluate the xpath expression in an XML document by an input stream.
     *
     * @param inputStream The xml as an input stream.
     * @param expression  The xpath expression for a single node.
     * @return NodeList
     * @throws XPathException if the expression cannot be evaluated
     */
    private static NodeList getNodes(@Nonnull InputStream inputStream, String expression) throws XPathException {
        Preconditions.checkNotNull(inputStream, "inputStream cannot be null");
        XPathFactory factory = XPathFactory.newInstance();
        // Set before newXPath so the XPath created below carries it. A failure here is an
        // XPathFactoryConfigurationException, which is an XPathException.
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        XPath xpath = factory.newXPath();
        InputSource inputSource = new InputSource(inputStream);
        // An expression whose result is not a node-set fails here with XPathExpressionException.
        return (NodeList) xpath.evaluate(expression, inputSource, XPathConstants.NODESET);
    }

    /**
     * Tries to get a single attribute from a node list.
     *
     * @param nodes The node list to query. It must be attribute type.
     * @return optional of attribute if node count is 1; empty if node count is 0
     * @throws IllegalArgumentException if node count is neither 0 nor 1, or the node is not an attribute
     */
    private static Optional<Attr> getSingleAttribute(NodeList nodes) {
        int nodeCount = nodes.getLength();
        if (nodeCount == 0) {
            return Optional.empty();
        }
        // An expression matching several nodes, such as an attribute present on two elements, is
        // rejected rather than picking one.
        Preconditions.checkArgument(nodeCount == 1, "not a single node: %s", nodeCount);

        Node node = nodes.item(0);
        // Element or text matches are rejected; only attribute nodes are unwrapped.
        Preconditions.checkArgument(node.getNodeType() == Node.ATTRIBUTE_NODE, "not an attribute type: %s",
                node.getNodeType());

        return Optional.of((Attr) node);
    }
}
