/*
 * Edits the instrumentation setting of one package or class at a time: a tree built from
 * PackageRootNode sits beside a card-layout details panel with Inherit, Exclude all and Specify
 * radio buttons. When the tree selection changes, the form's values for the setting held in
 * previousSetting are written back to the facade, then the new node's stored setting is loaded
 * into the form. Facade listener callbacks reload the form when the shown setting is added or
 * removed elsewhere. createPanel must run before any selection or showSetting call, since it
 * builds the form fields, and setInstrumentedList must be called before a package or class node is
 * selected.
 */
package mitaza.presentation.instrumentation.impl.panels;

import java.awt.CardLayout;
import java.util.Collections;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.InstrumentationFacade;
import mitaza.instrumentation.InstrumentationListener;
import mitaza.instrumentation.settings.ClassSetting;
import mitaza.instrumentation.settings.PackageSetting;
import mitaza.instrumentation.settings.Setting;
import mitaza.presentation.helpers.LayoutManagerHandler;
import mitaza.presentation.instrumentation.impl.ClassTreeNode;
import mitaza.presentation.instrumentation.impl.PackageRootNode;
import mitaza.presentation.instrumentation.impl.PackageTreeNode;

public class InstrumentationSelection implements InstrumentationListener,
		TreeSelectionListener {
	/**
	 * Card names passed to cardLayout.show; each must match the name used when its card was added
	 * in createPanel.
	 */
	private static final String DETAILS_BLANK = "Blank";
	private static final String DETAILS_PACKAGE = "Package";
	private static final String DETAILS_CLASS = "Class";

	private final InstrumentationFacade instrumentation;
	private InstrumentedList instrumentedList;

	private final PackageRootNode packageRootNode;
	private final DefaultTreeModel packageTreeModel;
	private final JTree packageTree;

	/**
	 * The setting whose values the form is showing, or null while the blank card is up; the next
	 * selection change writes the form back into it.
	 */
	private Setting previousSetting;

	private CardLayout cardLayout;
	private JPanel details;

	private JRadioButton classInherit;
	private JRadioButton classExclude;
	private JRadioButton classSpecify;

	private JTextField classMethodName;

	private JRadioButton packageInherit;
	private JRadioButton packageExclude;
	private JRadioButton packageSpecify;

	private JTextField packageClassName;
	private JTextField packageMethodName;

	// Construction
	public InstrumentationSelection(InstrumentationFacade instrumentation) {
		this.instrumentation = instrumentation;

		packageRootNode = new PackageRootNode(instrumentation);
		packageTreeModel = new DefaultTreeModel(packageRootNode);
		packageTree = new JTree(packageTreeModel);
		packageTree.setRootVisible(false);
		packageTree.setShowsRootHandles(true);
		packageTree.setExpandsSelectedPaths(true);
	}

	/**
	 * Required before any package or class node is selected, because handleNewNode calls
	 * setSelectedSetting on it without a null check.
	 */
	public void setInstrumentedList(InstrumentedList instrumentedList) {
		this.instrumentedList = instrumentedList;
	}

	// Querying
	public void doSearch(String searchText) {
		packageRootNode.doSearch(searchText);
		// Tells the tree that the whole structure under the root may have changed after the search
		// altered the nodes.
		packageTreeModel.reload();
	}

	// Details
	public JPanel createPanel() {
		cardLayout = new CardLayout();
		details = new JPanel(cardLayout);
		// CardLayout shows the first card added, so the blank card is what appears before anything
		// is selected.
		details.add(new JPanel(), DETAILS_BLANK);

		// Package details
		{
			LayoutManagerHandler packageLayouter = new LayoutManagerHandler(
					LayoutManagerHandler.Direction.VERTICAL);

			// The group keeps at most one button selected; handlePreviousNode throws if none is,
			// which cannot happen once handleNewPackageSetting has selected one.
			ButtonGroup packageButtonGroup = new ButtonGroup();
			packageInherit = new JRadioButton("Inherit");
			packageExclude = new JRadioButton("Exclude all");
			packageSpecify = new JRadioButton("Specify");

			packageButtonGroup.add(packageInherit);
			packageButtonGroup.add(packageExclude);
			packageButtonGroup.add(packageSpecify);

			packageLayouter.addComponent(packageInherit, false, 0);
			packageLayouter.addComponent(packageExclude, false, 0);
			packageLayouter.addComponent(packageSpecify, false, 0);

			// className
			{
				LayoutManagerHandler classNameLayouter = new LayoutManagerHandler(
						LayoutManagerHandler.Direction.HORIZONTAL);

				classNameLayouter.addComponent(new JLabel("Classes:"), false, 0);
				packageClassName = new JTextField();
				classNameLayouter.addComponent(packageClassName, true, 1);

				packageLayouter.addComponent(classNameLayouter.getPanel(),
						false, 0);
			}

			// methodName
			{
				LayoutManagerHandler methodNameLayouter = new LayoutManagerHandler(
						LayoutManagerHandler.Direction.HORIZONTAL);

				methodNameLayouter
						.addComponent(new JLabel("Methods:"), false, 0);
				packageMethodName = new JTextField();
				methodNameLayouter.addComponent(packageMethodName, true, 1);

				packageLayouter.addComponent(methodNameLayouter.getPanel(),
						false, 0);
			}

			details.add(packageLayouter.getPanel(), DETAILS_PACKAGE);
		}

		// Class details
		{
			LayoutManagerHandler classLayouter = new LayoutManagerHandler(
					LayoutManagerHandler.Direction.VERTICAL);

			ButtonGroup classButtonGroup = new ButtonGroup();
			classInherit = new JRadioButton("Inherit");
			classExclude = new JRadioButton("Exclude all");
			classSpecify = new JRadioButton("Specify");

			classButtonGroup.add(classInherit);
			classButtonGroup.add(classExclude);
			classButtonGroup.add(classSpecify);

			classLayouter.addComponent(classInherit, false, 0);
			classLayouter.addComponent(classExclude, false, 0);
			classLayouter.addComponent(classSpecify, false, 0);

			// methodName
			{
				LayoutManagerHandler classMethodLayouter = new LayoutManagerHandler(
						LayoutManagerHandler.Direction.HORIZONTAL);

				classMethodLayouter
						.addComponent(new JLabel("Methods:"), false, 0);
				classMethodName = new JTextField();
				classMethodLayouter.addComponent(classMethodName, true, 1);

				classLayouter.addComponent(classMethodLayouter.getPanel(),
						false, 0);
			}

			details.add(classLayouter.getPanel(), DETAILS_CLASS);
		}

		// Layout
		LayoutManagerHandler layouter = new LayoutManagerHandler(
				LayoutManagerHandler.Direction.HORIZONTAL);
		layouter.addComponent(new JScrollPane(packageTree), true, 1);
		layouter.addComponent(details, true, 0.5);

		// Handling
		packageTree.addTreeSelectionListener(this);
		instrumentation.addListener(this);

		return layouter.getPanel();
	}

	/**
	 * Finds the tree node for a setting and selects it, which fires valueChanged and loads it into
	 * the form. For package "a.b" and class "C" it walks root, then child "a", then child "b",
	 * then class child "C". If any step has no match, for example a node hidden by a search,
	 * nothing is selected.
	 */
	public void showSetting(Setting setting) {
		// Find the package of this Setting
		String packageName;
		String className;
		if (setting instanceof ClassSetting) {
			ClassDefinition classDefinition = ((ClassSetting) setting)
					.getClassDefinition();
			packageName = classDefinition.getPackageName();
			className = classDefinition.getShortName();
		} else if (setting instanceof PackageSetting) {
			packageName = ((PackageSetting) setting).getPackageName();
			className = null;
		} else {
			throw new IllegalArgumentException("Unknown Setting type: "
					+ setting);
		}

		// Now walk through the TreeModel, to find the corresponding node.
		// First, find the matching package
		PackageTreeNode node = packageRootNode;
		// Empty tokens are skipped, so an empty package name leaves node at the root and a class
		// is then looked up among the root's direct children.
		StringTokenizer tokenizer = new StringTokenizer(packageName, ".");
		String nextToken;
		while (tokenizer.hasMoreTokens() && node != null) {
			nextToken = tokenizer.nextToken();
			node = findSubPackage(node, nextToken);
		}

		TreeNode endingNode = null;
		if (node != null) {
			if (className == null) {
				// A package, so point to this node
				endingNode = node;
			} else {
				// Walk through the package and find any matching class
				endingNode = findSubClass(node, className);
			}
		}

		if (endingNode != null) {
			TreePath path = new TreePath(packageTreeModel
					.getPathToRoot(endingNode));
			packageTree.setSelectionPath(path);
			packageTree.scrollPathToVisible(path);
		}
	}

	/**
	 * Scans direct children only and returns the first package child whose last name segment
	 * matches, or null; class children are skipped.
	 */
	private PackageTreeNode findSubPackage(PackageTreeNode node,
			String subPackage) {
		for (int i = 0; i < node.getChildCount(); ++i) {
			TreeNode subNode = node.getChildAt(i);
			if (subNode instanceof PackageTreeNode) {
				PackageTreeNode packageSubNode = (PackageTreeNode) subNode;
				if (packageSubNode.getSubPackageName().equals(subPackage)) {
					return packageSubNode;
				}
			}
		}

		return null;
	}

	/**
	 * Matches on the short class name only, which is enough because the search is limited to a
	 * single package node's children.
	 */
	private ClassTreeNode findSubClass(PackageTreeNode node, String className) {
		for (int i = 0; i < node.getChildCount(); ++i) {
			TreeNode subNode = node.getChildAt(i);
			if (subNode instanceof ClassTreeNode) {
				ClassTreeNode classSubNode = (ClassTreeNode) subNode;
				if (classSubNode.getClassDefinition().getShortName().equals(
						className)) {
					return classSubNode;
				}
			}
		}

		return null;
	}

	// TreeSelectionListener
	public void valueChanged(TreeSelectionEvent e) {
		// Store the edits made for the previous selection
		handlePreviousNode();

		// Deal with the current selection
		final TreeNode node = (TreeNode) packageTree
				.getLastSelectedPathComponent();
		handleNewNode(node);
	}

	/**
	 * previousSetting is cleared before the facade is called, so if the facade notifies
	 * settingsAdded or settingsRemoved during the call, those handlers see null and leave the form
	 * alone.
	 */
	private void handlePreviousNode() {
		// Do nothing if no previous node selection has been recorded
		if (previousSetting instanceof PackageSetting) {
			// Deal with the previous selection
			final PackageSetting packageSetting = (PackageSetting) previousSetting;
			previousSetting = null;
			final String packageName = packageSetting.getPackageName();

			if (packageInherit.isSelected()) {
				// Inherit is kept as the absence of a stored setting, so it is removed rather than
				// saved; handleNewNode later rebuilds a default for it.
				instrumentation.removeSettings(Collections
						.singleton((Setting) packageSetting));
			} else if (packageExclude.isSelected()) {
				// Exclude saves empty class and method text, discarding whatever was typed in the
				// fields.
				instrumentation.putPackageSetting(new PackageSetting(
						packageName, PackageSetting.Instrumentation.exclude,
						"", ""));
			} else if (packageSpecify.isSelected()) {
				instrumentation.putPackageSetting(new PackageSetting(
						packageName, PackageSetting.Instrumentation.specify,
						packageClassName.getText(), packageMethodName
								.getText()));
			} else {
				throw new IllegalStateException(
						"No package radio button was selected");
			}
		} else if (previousSetting instanceof ClassSetting) {
			// Deal with the previous selection
			final ClassSetting classSetting = (ClassSetting) previousSetting;
			previousSetting = null;
			final ClassDefinition classDefinition = classSetting
					.getClassDefinition();

			if (classInherit.isSelected()) {
				instrumentation.removeSettings(Collections
						.singleton((Setting) classSetting));
			} else if (classExclude.isSelected()) {
				instrumentation.putClassSetting(new ClassSetting(
						classDefinition, ClassSetting.Instrumentation.exclude,
						""));
			} else if (classSpecify.isSelected()) {
				instrumentation.putClassSetting(new ClassSetting(
						classDefinition, ClassSetting.Instrumentation.specify,
						classMethodName.getText()));
			} else {
				throw new IllegalStateException(
						"No class radio button was selected");
			}
		} else if (previousSetting != null) {
			throw new IllegalStateException("Unknown previous setting: "
					+ previousSetting);
		}
	}

	/**
	 * Loads the setting for the newly selected node. A node with no stored setting gets a fresh
	 * default that is not stored, so it only reaches the facade if handlePreviousNode later saves
	 * a non-inherit choice. A null node, meaning the selection was cleared, shows the blank card.
	 */
	private void handleNewNode(TreeNode node) {
		// Display the setting corresponding to the current selection
		if (node instanceof PackageTreeNode) {
			final String packageName = ((PackageTreeNode) node)
					.getPackageName();
			PackageSetting setting = instrumentation
					.getPackageSetting(packageName);

			// If it's a blank Setting, create a real one
			if (setting == null) {
				setting = PackageSetting.createDefaultPackageSetting(packageName);
			}

			handleNewPackageSetting(setting);

			instrumentedList.setSelectedSetting(setting);
		} else if (node instanceof ClassTreeNode) {
			final ClassDefinition classDefinition = ((ClassTreeNode) node)
					.getClassDefinition();
			// Class settings are looked up by full name, while the tree matched classes by short
			// name.
			ClassSetting setting = instrumentation
					.getClassSetting(classDefinition.getFullName());

			// If it's a blank Setting, create a real one
			if (setting == null) {
				// Default for an unstored class: inherit with an empty method name.
				setting = new ClassSetting(classDefinition,
						ClassSetting.Instrumentation.inherit, "");
			}

			handleNewClassSetting(setting);

			instrumentedList.setSelectedSetting(setting);
		} else if (node != null) {
			throw new IllegalStateException("Unknown node type: " + node);
		} else {
			handleBlankSetting();
		}
	}

	private void handleBlankSetting() {
		cardLayout.show(details, DETAILS_BLANK);

		previousSetting = null;
	}

	/**
	 * Fields are cleared first so text from the previously shown package cannot linger; only
	 * specify refills them.
	 */
	private void handleNewPackageSetting(PackageSetting packageSetting) {
		packageClassName.setText("");
		packageMethodName.setText("");

		final PackageSetting.Instrumentation inst = packageSetting
				.getInstrumentation();
		if (inst == PackageSetting.Instrumentation.inherit) {
			packageInherit.setSelected(true);
		} else if (inst == PackageSetting.Instrumentation.exclude) {
			packageExclude.setSelected(true);
		} else if (inst == PackageSetting.Instrumentation.specify) {
			packageSpecify.setSelected(true);
			packageClassName.setText(packageSetting.getClassName());
			packageMethodName.setText(packageSetting.getMethodName());
		} else {
			throw new IllegalStateException("Unknown Instrumentation: " + inst);
		}

		cardLayout.show(details, DETAILS_PACKAGE);

		// Recording the setting here makes the next selection change write the form back into it.
		previousSetting = packageSetting;
	}

	private void handleNewClassSetting(ClassSetting classSetting) {
		// Clears the method field first so text from the previously shown class cannot linger.
		classMethodName.setText("");

		final ClassSetting.Instrumentation inst = classSetting
				.getInstrumentation();
		if (inst == ClassSetting.Instrumentation.inherit) {
			classInherit.setSelected(true);
		} else if (inst == ClassSetting.Instrumentation.exclude) {
			classExclude.setSelected(true);
		} else if (inst == ClassSetting.Instrumentation.specify) {
			classSpecify.setSelected(true);
			classMethodName.setText(classSetting.getMethodName());
		}

		cardLayout.show(details, DETAILS_CLASS);

		previousSetting = classSetting;
	}

	// InstrumentationListener
	public void settingsAdded(Set<Setting> addedSettings) {
		// Update the editing details if the Setting is being displayed
		if (previousSetting != null) {
			for (Setting setting : addedSettings) {
				if (setting instanceof PackageSetting
						&& previousSetting instanceof PackageSetting) {
					PackageSetting packageSetting = (PackageSetting) setting;
					PackageSetting previousPackageSetting = (PackageSetting) previousSetting;
					if (packageSetting.getPackageName().equals(
							previousPackageSetting.getPackageName())) {
						handleNewPackageSetting(packageSetting);
					}
				} else if (setting instanceof ClassSetting
						&& previousSetting instanceof ClassSetting) {
					ClassSetting classSetting = (ClassSetting) setting;
					ClassSetting previousClassSetting = (ClassSetting) previousSetting;
					if (classSetting.getClassDefinition().equals(
							previousClassSetting.getClassDefinition())) {
						handleNewClassSetting(classSetting);
					}
				}
			}
		}
	}

	/**
	 * When the shown package or class loses its stored setting, the form switches to a default
	 * setting for the same package or class, replacing any unsaved edits.
	 */
	public void settingsRemoved(Set<Setting> removedSettings) {
		// Update the editing details if the Setting is being displayed
		if (previousSetting != null) {
			for (Setting setting : removedSettings) {
				if (setting instanceof PackageSetting
						&& previousSetting instanceof PackageSetting) {
					PackageSetting packageSetting = (PackageSetting) setting;
					PackageSetting previousPackageSetting = (PackageSetting) previousSetting;
					if (packageSetting.getPackageName().equals(
							previousPackageSetting.getPackageName())) {
						handleNewPackageSetting(PackageSetting.createDefaultPackageSetting(packageSetting.getPackageName()));
					}
				} else if (setting instanceof ClassSetting
						&& previousSetting instanceof ClassSetting) {
					ClassSetting classSetting = (ClassSetting) setting;
					ClassSetting previousClassSetting = (ClassSetting) previousSetting;
					if (classSetting.getClassDefinition().equals(
							previousClassSetting.getClassDefinition())) {
						handleNewClassSetting(ClassSetting
								.createDefaultClassSetting(classSetting
										.getClassDefinition()));
					}
				}
			}
		}
	}
}
