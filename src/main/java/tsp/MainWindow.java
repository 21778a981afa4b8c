/*
 * Builds an SWT window for editing a travelling-salesman instance and showing tours over it.
 * Cities are added, removed or dragged with the mouse. Tours are clicked in by hand, loaded from
 * or saved to files, or computed by an MST pyramid. All edit modes share the fields tsp, tour,
 * mst, state and the single mouseListener, and each mode swaps that listener for its own. Every
 * city edit goes through citiesChanged, then tourChanged, then a redraw, and the paint listener
 * reads state to decide what to draw. main must call createSShell and set tsp before the shell is
 * opened, because painting reads tsp.cities.
 */
package tsp;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Main window of the MST-TSP demo program Consists of run-time generated
 * components based on the SWT components
 * 
 */
public class MainWindow {

    private Shell sShell = null; // Main window
    private Menu menuBar = null; // Menu bar
    private Menu menuFile = null; // File menu
    private Menu menuTour = null; // Tour menu
    private Menu menuCities = null; // Cities menu
    private Menu menuAlgorithm = null; // Algorithm menu
    /**
     * Only one edit mode handles clicks at a time: addCity, removeCity, moveCity and inputTour
     * each remove the listener held here before installing their own.
     */
    private MouseListener mouseListener = null; // Mouse listener of the current edit mode
    /**
     * Installed only by moveCity, and replaced each time moveCity is chosen again.
     */
    private MouseMoveListener mouseMoveListener = null; // Mouse move listener
    // for moving cities
    private City selectedCity = null; // Currently selected city for moving
    /**
     * Stays null until tourChanged first runs in the DISPLAY_TOUR state; after that it keeps the
     * last pyramid built, which the paint listener draws when meta-cities are shown.
     */
    private MSTPyramid mst; // MST pyramid
    /**
     * Left null by the constructor and createSShell; main assigns an empty instance before the
     * shell opens.
     */
    private TSPInstance tsp; // active TSP instance
    private Tour tour = null; // currently loaded tour
    /**
     * Set by every citiesChanged call and cleared only after a successful save, load or new
     * instance. When true, loading or starting a new instance first asks whether to save.
     */
    private boolean isModified = false; // TSP was modified?
    /**
     * Null until a TSP is loaded or saved under a name; Save falls back to the file browser while
     * it is null.
     */
    private String filename = null; // Filename of active TSP
    // States of the program
    private final int DISPLAY_CITIES = 0;
    private final int INPUT_TOUR = 1;
    private final int DISPLAY_TOUR = 2;
    /**
     * Drives both painting and tourChanged, which builds a pyramid only in DISPLAY_TOUR.
     */
    private int state = DISPLAY_CITIES;
    // Draw meta-cities?
    private boolean displayMeta = false;
    // Draw connections from meta-cities to their children?
    private boolean displayMetaChildren = false;
    // Maximum cluster size for MST pyramid
    private int maxClusterSize = 7;

    // GUI Components
    private TabFolder tabFolder = null;
    /**
     * Refilled from scratch by citiesChanged with one toString entry per city, in list order.
     */
    private List cityList = null;
    private CLabel statusBar = null;
    private CLabel cityLabel = null;
    private CLabel tourLabel = null;

    /**
     * Builds no widgets; createSShell must be called before the window is used.
     */
    public MainWindow() {
        super();
    }

    public static void main(String[] args) {
        Display display = Display.getDefault();
        MainWindow thisClass = new MainWindow();
        thisClass.createSShell();
        // Border width is the shell's outer width minus its client width, so the final size leaves
        // a client area 512 pixels wide plus a 20-pixel margin.
        int border_width = thisClass.sShell.getSize().x
            - thisClass.sShell.getClientArea().width;
        // Built from the shell size that createSShell set, so these measurements must follow that
        // call.
        int border_height = thisClass.sShell.getSize().y
            - thisClass.sShell.getClientArea().height
            - 42;
        // Must be assigned before open, because the first paint iterates tsp.cities.
        thisClass.tsp = new TSPInstance();
        // The 42 subtracted from border_height is added back here, so the total height is the
        // outer border, 512, the tab folder and the status bar.
        thisClass.sShell.setSize(512 + border_width + 20, 512 + border_height
            + 42 + thisClass.tabFolder.getSize().y
            + thisClass.statusBar.getSize().y);
        // The bottom row sits directly under the tab folder. The status bar is 430 wide, so the
        // city label at +430 (width 50) and the tour label at +480 (width 50) follow it side by
        // side.
        thisClass.statusBar.setLocation(border_width / 2,
            512 + border_height + thisClass.tabFolder.getSize().y);
        thisClass.tourLabel.setLocation(border_width / 2 + 480,
            512 + border_height + thisClass.tabFolder.getSize().y);
        thisClass.cityLabel.setLocation(border_width / 2 + 430,
            512 + border_height + thisClass.tabFolder.getSize().y);
        // Placed at y = 512 + border_height, right below the 512-pixel drawing area.
        thisClass.tabFolder.setLocation(border_width / 2,
            512 + border_height);
        thisClass.sShell.open();

        // Runs the SWT event loop until the shell is disposed, either by the Exit menu item or by
        // closing the window.
        while (!thisClass.sShell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }

    /**
     * This method initializes sShell (main window)
     */
    private void createSShell() {
        // Uses a null layout, so every child is placed by explicit bounds, and main repositions
        // them after measuring the shell.
        sShell = new Shell(SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.TITLE);
        sShell.setText("MST-TSP Demo");
        sShell.setLayout(null);
        sShell.setBackground(Display.getCurrent().getSystemColor(
            SWT.COLOR_WHITE));
        sShell.setSize(393, 286);

        // Each label gets zero coordinates here; main moves it to its final spot.
        statusBar = new CLabel(sShell, SWT.SHADOW_IN
            | SWT.SHADOW_OUT | SWT.LEFT);
        statusBar.setBounds(0, 0, 430, 35);
        statusBar.setText("ready");
        statusBar.setBackground(Display.getCurrent().getSystemColor(
            SWT.COLOR_WHITE));

        cityLabel = new CLabel(sShell, SWT.SHADOW_IN
            | SWT.SHADOW_OUT | SWT.LEFT);
        cityLabel.setBounds(0, 0, 50, 35);
        cityLabel.setText("0");
        cityLabel.setBackground(Display.getCurrent().getSystemColor(
            SWT.COLOR_WHITE));
        cityLabel.setToolTipText("Current number of cities");

        tourLabel = new CLabel(sShell, SWT.SHADOW_IN
            | SWT.SHADOW_OUT | SWT.LEFT);
        tourLabel.setBounds(0, 0, 50, 35);
        tourLabel.setText("0");
        tourLabel.setBackground(Display.getCurrent().getSystemColor(
            SWT.COLOR_WHITE));
        tourLabel.setToolTipText("Approximate length of current tour");

        tabFolder = new TabFolder(sShell, SWT.BORDER);

        TabItem tab1 = new TabItem(tabFolder, SWT.NONE);
        TabItem tab2 = new TabItem(tabFolder, SWT.NONE);

        tab1.setText("Cities");
        tab2.setText("Pyramid");

        cityList = new List(tabFolder, SWT.V_SCROLL);
        tab1.setControl(cityList);

        Group optionsGroup = new Group(tabFolder, SWT.NONE);
        optionsGroup.setLayout(new GridLayout(2, true));

        CLabel l1 = new CLabel(optionsGroup, SWT.NONE);
        l1.setText("Display meta-cities");
        Combo displayMetaCombo = new Combo(optionsGroup, SWT.NONE);
        displayMetaCombo.add("no");
        displayMetaCombo.add("yes");
        displayMetaCombo.select(0);

        displayMetaCombo.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Index 1 is the "yes" entry; citiesChanged repaints, rebuilds the pyramid when in
                // DISPLAY_TOUR, and also sets isModified.
                displayMeta = ((Combo) e.widget).getSelectionIndex() == 1;
                citiesChanged();
            }
        });

        CLabel l2 = new CLabel(optionsGroup, SWT.NONE);
        l2.setText("Display meta-cities children");
        Combo displayMetaChildrenCombo = new Combo(optionsGroup, SWT.NONE);
        displayMetaChildrenCombo.add("no");
        displayMetaChildrenCombo.add("yes");
        displayMetaChildrenCombo.select(0);

        displayMetaChildrenCombo.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Same index rule as the meta-city combo; child connections are drawn only while
                // meta-cities are shown as well.
                displayMetaChildren = ((Combo) e.widget).getSelectionIndex() == 1;
                citiesChanged();
            }
        });

        CLabel l3 = new CLabel(optionsGroup, SWT.NONE);
        l3.setText("Maximum cluster size");
        Slider maxClusterSizeSlider = new Slider(optionsGroup, SWT.NONE);
        // Selection maxClusterSize, minimum 2, maximum 10, thumb 1, increments 1. An SWT slider
        // stops at maximum minus thumb, so the usable cluster sizes are 2 to 9.
        maxClusterSizeSlider.setValues(maxClusterSize, 2, 10, 1, 1, 1);

        maxClusterSizeSlider.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The slider value is always taken; only while a pyramid exists does changing it
                // re-run citiesChanged.
                maxClusterSize = ((Slider) e.widget).getSelection();
                if (mst != null) {
                    citiesChanged();
                }
            }
        });

        tab2.setControl(optionsGroup);
        // main reads this height to size and place the window, so changing it moves the whole
        // bottom row.
        tabFolder.setSize(530, 200);

        sShell.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent event) {

                // Display tour
                if ((state == DISPLAY_TOUR || state == INPUT_TOUR)
                    && tour != null && !tour.cities.isEmpty()) {
                    // The tour is drawn before the cities, so the city circles cover the line
                    // ends.
                    event.gc.setLineWidth(2);
                    // Joins consecutive cities only; with n cities this draws n - 1 segments, and
                    // the closing segment is added below.
                    for (int i = 0; i < tour.cities.size() - 1; i++) {
                        City c1 = tour.cities.get(i);
                        City c2 = tour.cities.get(i + 1);

                        event.gc.drawLine(c1.x, c1.y, c2.x, c2.y);
                    }
                    // Connect last and first city if in DISPLAY_TOUR mode
                    if (state == DISPLAY_TOUR) {
                        // In INPUT_TOUR the path stays open because the tour may not be complete
                        // yet.
                        City c1 = tour.cities.lastElement();
                        City c2 = tour.cities.firstElement();

                        event.gc.drawLine(c1.x, c1.y, c2.x, c2.y);
                    }
                }

                // Display cities
                event.gc.setBackground(Display.getDefault().getSystemColor(
                    SWT.COLOR_RED));
                // Each city is a circle of radius 10 centred on its coordinates, filled red with a
                // black outline.
                event.gc.setForeground(Display.getDefault().getSystemColor(
                    SWT.COLOR_BLACK));
                event.gc.setLineWidth(1);
                for (Iterator<City> i = tsp.cities.iterator(); i.hasNext();) {
                    City c = i.next();
                    event.gc.fillOval(c.x - 10, c.y - 10, 20, 20);
                    event.gc.drawOval(c.x - 10, c.y - 10, 20, 20);
                }

                // Highlight the last city of a tour being entered
                if (state == INPUT_TOUR && tour != null
                    && !tour.cities.isEmpty()) {
                    // The green circle is drawn over the red one of the same city, marking the
                    // city the next click will connect from.
                    City c = tour.cities.lastElement();
                    event.gc.setBackground(Display.getDefault()
                        .getSystemColor(
                            SWT.COLOR_GREEN));
                    event.gc.setForeground(Display.getDefault()
                        .getSystemColor(
                            SWT.COLOR_BLACK));
                    event.gc.setLineWidth(2);
                    event.gc.fillOval(c.x - 10, c.y - 10, 20, 20);
                    event.gc.drawOval(c.x - 10, c.y - 10, 20, 20);
                }

                // Display meta-cities
                if (displayMeta && mst != null) {
                    // Meta-cities are drawn semi-transparent, so cities beneath stay visible.
                    event.gc.setAlpha(110);
                    // Starts at index 1 and skips entry 0 of mst.tsps; each later entry is one
                    // pyramid level.
                    for (int j = 1; j < mst.tsps.size(); j++) {
                        for (Iterator<City> i = mst.tsps.get(j).cities
                            .iterator();
                            i.hasNext();) {
                            City c = i.next();
                            // Level 1 is yellow, level 2 green, and every level from 3 up is blue.
                            if (j == 1) {
                                event.gc.setBackground(Display.getDefault()
                                    .getSystemColor(
                                        SWT.COLOR_YELLOW));
                            } else if (j == 2) {
                                event.gc.setBackground(Display.getDefault()
                                    .getSystemColor(
                                        SWT.COLOR_GREEN));
                            } else {
                                event.gc.setBackground(Display.getDefault()
                                    .getSystemColor(
                                        SWT.COLOR_BLUE));
                            }
                            event.gc.setLineWidth(1);
                            event.gc.fillOval(c.x - 10, c.y - 10, 20, 20);
                            event.gc.drawOval(c.x - 10, c.y - 10, 20, 20);

                            if (displayMetaChildren) {
                                // The line width grows with the level: level 1 gives 1, level 2
                                // gives 3 and level 3 gives 5.
                                event.gc.setLineWidth(2 * j - 1);
                                // Requires mst.children to hold a collection for every meta-city
                                // drawn here; a missing entry would fail on iterator().
                                for (Iterator<City> k = mst.children.get(c)
                                    .iterator(); k
                                        .hasNext();) {
                                    City child = k.next();
                                    event.gc.drawLine(c.x, c.y, child.x,
                                        child.y);
                                }
                            }
                        }
                    }

                }
            }
        });

        menuBar = new Menu(sShell, SWT.BAR);
        MenuItem menuItemFile = new MenuItem(menuBar, SWT.CASCADE);
        MenuItem menuItemCities = new MenuItem(menuBar, SWT.CASCADE);
        MenuItem menuItemTour = new MenuItem(menuBar, SWT.CASCADE);
        MenuItem menuItemAlgorithm = new MenuItem(menuBar, SWT.CASCADE);
        menuItemFile.setText("File");
        menuItemCities.setText("Cities");
        menuItemTour.setText("Tour");
        menuItemAlgorithm.setText("Algorithm");
        menuFile = new Menu(menuItemFile);
        menuCities = new Menu(menuItemCities);
        menuTour = new Menu(menuItemTour);
        menuAlgorithm = new Menu(menuItemAlgorithm);
        menuItemFile.setMenu(menuFile);
        menuItemCities.setMenu(menuCities);
        menuItemTour.setMenu(menuTour);
        menuItemAlgorithm.setMenu(menuAlgorithm);
        MenuItem pushFileNew = new MenuItem(menuFile, SWT.PUSH);
        pushFileNew.setText("New");
        pushFileNew.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                newTSP();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        MenuItem pushFileOpen = new MenuItem(menuFile, SWT.PUSH);
        pushFileOpen.setText("Open");
        pushFileOpen.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                loadTSP();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

        });
        MenuItem pushFileSave = new MenuItem(menuFile, SWT.PUSH);
        pushFileSave.setText("Save");
        pushFileSave.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // Without a filename the save has to go through the file browser.
                if (filename == null) {
                    saveAsTSP();
                } else {
                    saveTSP();
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });
        MenuItem pushFileSaveAs = new MenuItem(menuFile, SWT.PUSH);
        pushFileSaveAs.setText("Save As");
        pushFileSaveAs.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                saveAsTSP();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        new MenuItem(menuFile, SWT.SEPARATOR);
        MenuItem pushFileExit = new MenuItem(menuFile, SWT.PUSH);
        pushFileExit.setText("Exit");
        pushFileExit.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                sShell.dispose();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        MenuItem pushMenuAddCity = new MenuItem(menuCities, SWT.PUSH);
        pushMenuAddCity.setText("Add City");
        pushMenuAddCity.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                addCity();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });
        MenuItem pushMenuRemoveCity = new MenuItem(menuCities, SWT.PUSH);
        pushMenuRemoveCity.setText("Remove City");
        pushMenuRemoveCity.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                removeCity();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        MenuItem pushMenuMoveCity = new MenuItem(menuCities, SWT.PUSH);
        pushMenuMoveCity.setText("Move City");
        pushMenuMoveCity.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                moveCity();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        MenuItem pushTourLoad = new MenuItem(menuTour, SWT.PUSH);
        pushTourLoad.setText("Load from File");
        pushTourLoad.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                loadTour();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        MenuItem pushTourSave = new MenuItem(menuTour, SWT.PUSH);
        pushTourSave.setText("Save to File");
        pushTourSave.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                saveAsTour();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        MenuItem pushTourInput = new MenuItem(menuTour, SWT.PUSH);
        pushTourInput.setText("Input Tour");
        pushTourInput.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                inputTour();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        MenuItem pushAlgorithmMST = new MenuItem(menuAlgorithm, SWT.PUSH);
        pushAlgorithmMST.setText("MST-Pyramid");
        pushAlgorithmMST.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The state must change first, because tourChanged builds the pyramid only in
                // DISPLAY_TOUR; the current mouse listener is left installed.
                state = DISPLAY_TOUR;
                tourChanged();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

        });

        sShell.setMenuBar(menuBar);
    }

    /**
     * Load TSP file (file browser)
     */
    public void loadTSP() {
        // File modified -> ask to save
        if (isModified) {
            MessageBox mb = new MessageBox(sShell, SWT.YES | SWT.NO
                | SWT.CANCEL);
            mb
            .setMessage("The current TSP was modified - do you want to save the changes?");
            // CANCEL aborts the load. YES saves, through the file browser when no filename is set,
            // and continues only if the save succeeded. NO falls through and continues without
            // saving.
            switch (mb.open()) {
            case SWT.CANCEL:
                return;
            case SWT.YES:
                if (filename == null ? !saveAsTSP() : !saveTSP()) {
                    return;
                }
            }
        }

        // The dialog opens in a fixed folder and shows only .tsp files; a cancelled dialog returns
        // null and nothing changes.
        FileDialog fd = new FileDialog(sShell, SWT.OPEN);
        fd.setFilterExtensions(new String[] { "*.tsp" });
        fd.setFilterPath("/data/tsp-series");
        String tspFilename = fd.open();

        if (tspFilename != null) {
            try {
                // The current instance and its filename are replaced only after the file was read,
                // so a failed read leaves both as they were.
                this.tsp = new TSPInstance(tspFilename);
                filename = tspFilename;
                citiesChanged();
                // Must follow citiesChanged, which sets isModified to true.
                isModified = false;
            } catch (IOException e) {
                MessageBox mb = new MessageBox(sShell, SWT.ICON_ERROR);
                mb.setMessage("Error opening file!");
                mb.open();
            }
        }
    }

    /**
     * Save active TSP
     * 
     * @return true if the TSP was saved
     */
    public boolean saveTSP() {
        // Never opens a dialog: with no filename it returns false without saving.
        if (filename != null) {
            try {
                tsp.saveToFile(filename);
                isModified = false;
                return true;
            } catch (IOException e) {
                MessageBox mb = new MessageBox(sShell, SWT.ICON_ERROR);
                mb.setMessage("Error saving file!");
                mb.open();
                return false;
            }
        }
        return false;
    }

    /**
     * Save active TSP with new filename (file browser)
     * 
     * @return true if the TSP was saved
     */
    public boolean saveAsTSP() {
        FileDialog fd = new FileDialog(sShell, SWT.SAVE);
        fd.setFilterExtensions(new String[] { "*.tsp" });
        fd.setFilterPath("/data/tsp-series");
        fd.setFileName("unnamed.tsp");
        // The filename field is overwritten by the dialog result. Cancelling gives null, and
        // declining the overwrite sets null below, so in both cases saveTSP returns false and the
        // previous filename is not kept.
        filename = fd.open();

        if (filename != null && new File(filename).exists()) {
            MessageBox warnBox = new MessageBox(sShell, SWT.YES | SWT.NO);
            warnBox
            .setMessage("The file already exists - do you want to overwrite?");
            int dialogResult = warnBox.open();

            if (dialogResult == SWT.NO) {
                filename = null;
            }
        }
        // The result tells loadTSP and newTSP whether they may go on after a YES answer.
        return saveTSP();
    }

    /**
     * Save current tour (file browser)
     */
    public void saveAsTour() {
        // Refuses before any dialog opens when no tour exists; an empty tour still passes this
        // check.
        if (tour == null) {
            MessageBox mb = new MessageBox(sShell, SWT.ICON_ERROR);
            mb.setMessage("No tour to save!");
            mb.open();
            return;
        }
        FileDialog fd = new FileDialog(sShell, SWT.SAVE);
        fd.setFilterExtensions(new String[] { "*.tour" });
        fd.setFilterPath("/data/tsp-series");
        fd.setFileName("unnamed.tour");
        String tourFilename = fd.open();

        if (tourFilename != null && new File(tourFilename).exists()) {
            MessageBox warnBox = new MessageBox(sShell, SWT.YES | SWT.NO);
            warnBox
            .setMessage("The file already exists - do you want to overwrite?");
            int dialogResult = warnBox.open();

            // Declining the overwrite leaves the file untouched and saves nothing.
            if (dialogResult == SWT.NO) {
                return;
            }
        }
        if (tourFilename != null) {
            try {
                tour.saveToFile(tourFilename);
            } catch (IOException e) {
                MessageBox mb = new MessageBox(sShell, SWT.ICON_ERROR);
                mb.setMessage("Error saving file!");
                mb.open();
            }
        }
    }

    /**
     * Load saved tour
     */
    public void loadTour() {
        FileDialog fd = new FileDialog(sShell, SWT.OPEN);
        fd.setFilterExtensions(new String[] { "*.tour" });
        fd.setFilterPath("/data/tsp-series");
        String tourFilename = fd.open();

        if (tourFilename != null) {
            try {
                // The tour is read against the current instance. tourChanged is not called, so the
                // loaded tour is shown instead of a pyramid tour until the next city change in
                // DISPLAY_TOUR rebuilds it.
                this.tour = new Tour(tsp, tourFilename);
                state = DISPLAY_TOUR;
                // The length is truncated to an integer for the label, e.g. 1234.9 shows as 1234.
                tourLabel.setText(((int) tour.getLength()) + "");
                sShell.redraw();
            } catch (IOException e) {
                MessageBox mb = new MessageBox(sShell, SWT.ICON_ERROR);
                mb.setMessage("Error opening file!");
                mb.open();
            }
        }
    }

    /**
     * Create new instance (empty file, losing old savings may result in warning
     * message)
     * 
     */
    public void newTSP() {
        // File modified -> ask to save
        if (isModified) {
            MessageBox mb = new MessageBox(sShell, SWT.YES | SWT.NO
                | SWT.CANCEL);
            mb
            .setMessage("The current TSP was modified - do you want to save the changes?");
            // Same prompt rules as in loadTSP: CANCEL stops, YES continues only after a successful
            // save, and NO continues without saving.
            switch (mb.open()) {
            case SWT.CANCEL:
                return;
            case SWT.YES:
                if (filename == null ? !saveAsTSP() : !saveTSP()) {
                    return;
                }
            }
        }
        // The tour is replaced by an empty one of the new instance and the state reset, so painting
        // shows no path from the previous instance and a click handler left from tour input
        // still finds a tour.
        this.tsp = new TSPInstance();
        this.tour = new Tour(tsp);
        this.state = DISPLAY_CITIES;
        citiesChanged();
        // Cleared after citiesChanged, which would otherwise leave the fresh instance marked as
        // modified.
        isModified = false;
    }

    public void addCity() {
        // Replaces only the click listener; a move listener from moveCity stays installed.
        statusBar.setText("Click to add cities");
        if (mouseListener != null) {
            sShell.removeMouseListener(mouseListener);
        }
        mouseListener = new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // The city is placed at the release point with no hit test, so cities may overlap;
                // each added city triggers a full refresh.
                tsp.cities.add(new City(tsp, e.x, e.y));
                citiesChanged();
            }
        };
        sShell.addMouseListener(mouseListener);
    }

    public void removeCity() {
        statusBar.setText("Click to select city to remove");
        if (mouseListener != null) {
            sShell.removeMouseListener(mouseListener);
        }
        mouseListener = new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Uses the same square hit test as every mode; a click that misses all cities does
                // nothing.
                City c = coordinatesToCity(e.x, e.y);
                if (c != null) {
                    // Removes the city found by the hit test; a tour that already holds it is not
                    // touched here.
                    tsp.cities.remove(c);
                    citiesChanged();
                }
            }
        };
        sShell.addMouseListener(mouseListener);
    }

    public void moveCity() {
        statusBar.setText("Click to select city and drag it to a new position");

        // Both listeners are removed before new ones are added, so choosing Move City again does
        // not stack handlers.
        if (mouseListener != null) {
            sShell.removeMouseListener(mouseListener);
        }
        if (mouseMoveListener != null) {
            sShell.removeMouseMoveListener(mouseMoveListener);
        }

        mouseListener = new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // A press away from any city stores null, so the drag and release that follow do
                // nothing.
                selectedCity = coordinatesToCity(e.x, e.y);
            }

            @Override
            public void mouseUp(MouseEvent e) {
                if (selectedCity != null) {
                    // The final position is applied once more on release, and clearing
                    // selectedCity ends the drag.
                    selectedCity.move(e.x, e.y);
                    selectedCity = null;
                    citiesChanged();
                }
            }
        };

        mouseMoveListener = new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent e) {
                if (selectedCity != null) {
                    selectedCity.move(e.x, e.y);
                    // Runs on every move event during a drag, so in DISPLAY_TOUR the pyramid is
                    // rebuilt on each step.
                    citiesChanged();
                }
            }

        };

        sShell.addMouseListener(mouseListener);
        sShell.addMouseMoveListener(mouseMoveListener);
    }

    public void inputTour() {
        // Starts an empty tour over the current instance and discards any previous tour.
        this.tour = new Tour(tsp);
        state = INPUT_TOUR;
        statusBar.setText("Click on the cities to add them to the tour");
        sShell.redraw();

        if (mouseListener != null) {
            sShell.removeMouseListener(mouseListener);
        }

        mouseListener = new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                City c = coordinatesToCity(e.x, e.y);
                if (c != null) {
                    try {
                        // A TSPException from append is dropped silently; the label and redraw
                        // below still run.
                        tour.append(c);
                    } catch (TSPException e1) {
                    }
                    // All cities visited -> tour is complete
                    if (tour.cities.size() == tsp.cities.size()) {
                        state = DISPLAY_TOUR;
                        statusBar.setText("ready");
                    }
                }
                // Updated on every release, even when the click hit no city.
                tourLabel.setText(((int) tour.getLength()) + "");
                sShell.redraw();
            }
        };
        sShell.addMouseListener(mouseListener);
    }

    /**
     * @param x x coordinate of the click
     * @param y y coordinate of the click
     * @return the corresponding city
     */
    public City coordinatesToCity(int x, int y) {
        // Hits a 19 by 19 pixel square around each centre, since both differences must be below
        // 10. For a city at (100,100), a click at (109,95) hits and one at (110,100) misses. When
        // circles overlap, the first city in list order wins, and an empty list gives null.
        for (int i = 0; i < tsp.cities.size(); i++) {
            int cx = tsp.cities.get(i).x;
            int cy = tsp.cities.get(i).y;
            if (Math.abs(cx - x) < 10 && Math.abs(cy - y) < 10) {
                return tsp.cities.get(i);
            }
        }
        return null;
    }

    public void citiesChanged() {
        // Set even when only display options changed, since the combo and slider handlers also
        // come here.
        isModified = true;

        cityList.removeAll();
        for (int i = 0; i < tsp.cities.size(); i++) {
            cityList.add(tsp.cities.get(i).toString());
        }
        cityLabel.setText(tsp.cities.size() + "");
        // Chains into tourChanged, so every city edit also refreshes the tour and repaints.
        tourChanged();
    }

    public void tourChanged() {

        // In the other states nothing is rebuilt, and any earlier pyramid stays in mst and is
        // still drawn as meta-cities.
        if (state == DISPLAY_TOUR) {
            // A new pyramid is built from scratch each time. maxClusterSize must be set before
            // cluster, and refine runs after cluster.
            mst = new MSTPyramid(tsp);
            mst.maxClusterSize = this.maxClusterSize;
            mst.cluster();
            mst.refine();

            // When the pyramid yields no tour, the previous tour and its label stay as they were.
            if (mst.tour != null) {
                tour = mst.tour;
                tourLabel.setText(((int) tour.getLength()) + "");
            }
        }

        sShell.redraw();
    }
}
